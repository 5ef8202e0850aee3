/*
 * Lists the stored blocked-app entries as cards showing app name, icon, required steps and a
 * progress bar, and opens AddAppActivity in edit mode when a card is tapped. Each bind copies the
 * entry's id, package name, steps and days onto the holder. It then looks up the name and icon
 * from the package name and computes progress from the total step count kept in preferences. The
 * bar is tinted with a colour picked asynchronously from the icon. The context must be an
 * Activity, because a tap calls startActivityForResult on it.
 */
package com.solrevan.steplock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.solrevan.steplock.R;
import com.solrevan.steplock.activity.AddAppActivity;
import com.solrevan.steplock.model.BlockedAppEntry;
import com.solrevan.steplock.utils.BitmapUtils;
import com.solrevan.steplock.utils.PackageInfoUtils;
import com.solrevan.steplock.utils.PreferenceUtils;

import java.util.List;

public class BlockedAppAdapter extends RecyclerView.Adapter<BlockedAppAdapter.AppViewHolder> {

    List<BlockedAppEntry> appList;
    Context mContext;

    public static String TAG = "BlockedAppAdapter";

    public BlockedAppAdapter(Context context, List<BlockedAppEntry> list) {
        appList = list;
        mContext = context;
    }

    /**
     * Replaces the list reference instead of editing it, so notifyDataSetChanged is needed for the
     * view to recount and rebind every row.
     */
    public void updateEntries(List<BlockedAppEntry> list) {
        appList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blocked_app_card_view, viewGroup, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int i) {
        // The entry fields are kept on the holder so that its click listener, built once per
        // holder, sends the values of whichever row the holder currently shows.
        holder.packageName = appList.get(i).getPackageName();
        holder.steps = appList.get(i).getSteps();
        holder.days = appList.get(i).getDaysAsBooleanArray();
        holder.id = appList.get(i).getId();

        holder.textAppName.setText(PackageInfoUtils.getAppNameFromPackageName(mContext, holder.packageName));
        holder.imageAppIcon.setImageDrawable(PackageInfoUtils.getAppIconFromPackageName(mContext, holder.packageName));
        holder.textSteps.setText(Integer.toString(appList.get(i).getSteps()));

        // getProgressPercentage turns the current total step count into a share of this entry's
        // step goal, and the result goes straight into the bar.
        int stepProgress = appList.get(i).getProgressPercentage(PreferenceUtils.getCurrentTotalSteps(mContext));
        holder.progressBar.setProgress(stepProgress);

        // Palette analyses the bitmap off the main thread and calls back later. getVibrantColor(0)
        // yields 0 when no vibrant swatch is found, and SRC_IN replaces the bar's colour with that
        // value.
        Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
            public void onGenerated(Palette palette) {
                holder.progressBar.getProgressDrawable().setColorFilter(
                        palette.getVibrantColor(0), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        };

        // The icon drawable was set just above; it is turned into a bitmap here so Palette can
        // sample it.
        Bitmap bitmap = BitmapUtils.drawableToBitmap(holder.imageAppIcon.getDrawable());

        Palette.from(bitmap).generate(paletteListener);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView textAppName;
        ImageView imageAppIcon;
        TextView textSteps;
        ProgressBar progressBar;

        // entry properties
        String packageName;
        int steps;
        boolean[] days;
        long id;

        AppViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            textAppName = itemView.findViewById(R.id.textViewAppName);
            imageAppIcon = itemView.findViewById(R.id.imageViewAppIcon);
            textSteps = itemView.findViewById(R.id.textViewSteps);
            progressBar = itemView.findViewById(R.id.progressBar);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editAppIntent = new Intent(mContext, AddAppActivity.class);

                    Log.d(TAG, "[ADAPTER] Calling startActivityForResult from " + mContext.toString());

                    // Sends the values copied in onBindViewHolder with the edit flag set; the
                    // result returns to the hosting activity under RESULT_ADD_INTENT.
                    editAppIntent.putExtra(AddAppActivity.EXTRA_ENTRY_ID, id);
                    editAppIntent.putExtra(AddAppActivity.EXTRA_IS_EDITING, true);
                    editAppIntent.putExtra(AddAppActivity.EXTRA_APP_PACKAGE_NAME, packageName);
                    editAppIntent.putExtra(AddAppActivity.EXTRA_APP_STEPS, steps);
                    editAppIntent.putExtra(AddAppActivity.EXTRA_APP_DAYS, days);
                    ((Activity) mContext).startActivityForResult(editAppIntent, AddAppActivity.RESULT_ADD_INTENT);
                }
            });
        }
    }
}
