/*
 * Shows installed apps as cards and sends a tap to AddAppActivity, either to add a block for that
 * package or to edit the one already stored. onBindViewHolder copies the name, icon and package
 * name of row i into a holder. The holder's click listener reads that package name when the card
 * is tapped and looks it up through a single BlockedAppDataSource. The first holder opens that
 * source and every later holder reuses it; clearAdapter closes it. A tap casts the given context
 * to Activity, so the context must be an Activity.
 */
package com.solrevan.steplock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.solrevan.steplock.R;
import com.solrevan.steplock.activity.AddAppActivity;
import com.solrevan.steplock.data.BlockedAppDataSource;
import com.solrevan.steplock.model.AppListEntry;
import com.solrevan.steplock.model.BlockedAppEntry;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Kept by reference from the constructor; the row count and every bound row are read straight
     * from it.
     */
    List<AppListEntry> appList;
    Context mContext;
    /**
     * Null until the first view holder is built, then shared by all holders of this adapter.
     */
    BlockedAppDataSource mBlockedAppDataSource;

    public AppListAdapter(Context context, List<AppListEntry> list) {
        appList = list;
        mContext = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Closes the data source that the view holders share.
     */
    public void clearAdapter() {
        mBlockedAppDataSource.close();
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_card_view, viewGroup, false);
        return new AppViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int i) {
        holder.textAppName.setText(appList.get(i).getName());
        holder.imageAppIcon.setImageDrawable(appList.get(i).getIcon());
        // Stored on the holder because recycled holders are rebound to other rows; the click
        // listener reads this field when tapped, so it targets the row the holder shows at that
        // moment.
        holder.packageName = appList.get(i).getPackageName();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView textAppName;
        ImageView imageAppIcon;
        String packageName;

        AppViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            textAppName = itemView.findViewById(R.id.person_name);
            imageAppIcon = itemView.findViewById(R.id.person_photo);

            // The first holder opens the source that all holders share.
            if (mBlockedAppDataSource == null) {
                mBlockedAppDataSource = new BlockedAppDataSource(mContext);
                mBlockedAppDataSource.open();
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null result means no block is stored yet for this package.
                    BlockedAppEntry existingEntry = mBlockedAppDataSource.getByPackageName(packageName);
                    if (existingEntry == null) {
                        Intent addAppIntent = new Intent(mContext, AddAppActivity.class);
                        // FORWARD_RESULT hands this activity's result target to AddAppActivity.
                        // Together with the finish() below, any result goes to whoever started the
                        // list screen.
                        addAppIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        addAppIntent.putExtra(AddAppActivity.EXTRA_IS_EDITING, false);
                        addAppIntent.putExtra(AddAppActivity.EXTRA_APP_PACKAGE_NAME, packageName);
                        mContext.startActivity(addAppIntent);
                        ((Activity) mContext).finish();
                    } else {
                        Toast.makeText(mContext, R.string.toast_entry_exists, Toast.LENGTH_LONG).show();
                        // A stored entry opens in edit mode with its id, steps and days. Its
                        // result returns to this activity under RESULT_ADD_INTENT.
                        Intent editAppIntent = new Intent(mContext, AddAppActivity.class);
                        editAppIntent.putExtra(AddAppActivity.EXTRA_ENTRY_ID, existingEntry.getId());
                        editAppIntent.putExtra(AddAppActivity.EXTRA_IS_EDITING, true);
                        editAppIntent.putExtra(AddAppActivity.EXTRA_APP_PACKAGE_NAME, packageName);
                        editAppIntent.putExtra(AddAppActivity.EXTRA_APP_STEPS, existingEntry.getSteps());
                        editAppIntent.putExtra(AddAppActivity.EXTRA_APP_DAYS, existingEntry.getDaysAsBooleanArray());
                        ((Activity) mContext).startActivityForResult(editAppIntent, AddAppActivity.RESULT_ADD_INTENT);
                    }
                }
            });
        }
    }
}
