/*
 * Lets the user set a step goal and a set of weekdays for one installed app, either as a new entry
 * or by changing an existing one, and sends the choices back to the caller as an activity result.
 * onCreate reads the package name, starting steps, day flags, editing flag and entry id from the
 * caller's intent into fields and builds the screen from them. The confirm button and the delete
 * dialog's confirm button both end in goBackToMainActivity, which packs those fields, the steps
 * field and the toggles into the result. In add mode the cancel button simply goes back and sets
 * no result.
 */
package com.solrevan.steplock.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrevan.steplock.R;
import com.solrevan.steplock.utils.PackageInfoUtils;
import com.solrevan.steplock.utils.PreferenceUtils;
import com.solrevan.steplock.view.SquareToggleButton;

public class AddAppActivity extends AppCompatActivity {

    /**
     * Extra keys shared by the request intent read in onCreate and the result intent built in
     * goBackToMainActivity, so a caller reads its result under the same names it sent.
     */
    public static String EXTRA_APP_PACKAGE_NAME = "EXTRA_APP_PACKAGE_NAME";
    public static String EXTRA_APP_STEPS = "EXTRA_APP_STEPS";
    public static String EXTRA_APP_DAYS = "EXTRA_APP_DAYS";
    public static String EXTRA_IS_EDITING = "EXTRA_IS_EDITING";
    public static String EXTRA_ENTRY_ID = "EXTRA_ENTRY_ID";
    public static String EXTRA_DELETE_APP = "EXTRA_DELETE_APP";
    public static int RESULT_ADD_INTENT = 1000;

    EditText mEditTextSteps;

    private String mAppPackageName;
    private boolean mIsEditing;
    /**
     * Id of the entry being edited, or -1 when the intent carried none; -1 keeps the id out of the
     * result.
     */
    private long mEntryId;
    /**
     * Set to true only by the delete dialog's confirm button, so a plain confirm always reports
     * false.
     */
    private boolean mDeleteApp;

    /**
     * The seven day toggles, wired Sunday first in onCreate; getToggledDays reads them in this
     * order, so index 0 of the result is Sunday and index 6 is Saturday.
     */
    SquareToggleButton btnDay1;
    SquareToggleButton btnDay2;
    SquareToggleButton btnDay3;
    SquareToggleButton btnDay4;
    SquareToggleButton btnDay5;
    SquareToggleButton btnDay6;
    SquareToggleButton btnDay7;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app);

        Intent intent = getIntent();
        mAppPackageName = intent.getStringExtra(EXTRA_APP_PACKAGE_NAME);
        // A missing steps extra starts the field at 1000; a missing days array leaves the toggles
        // in their layout state.
        final int defaultSteps = intent.getIntExtra(EXTRA_APP_STEPS, 1000);
        final boolean[] days = intent.getBooleanArrayExtra(EXTRA_APP_DAYS);
        mIsEditing = intent.getBooleanExtra(EXTRA_IS_EDITING,false);
        mEntryId = intent.getLongExtra(EXTRA_ENTRY_ID,-1);
        mDeleteApp = false;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView appNameTextView = findViewById(R.id.textViewAppName);
        ImageView appIconImageView = findViewById(R.id.imageViewAppIcon);
        mEditTextSteps = findViewById(R.id.editTextTotalSteps);

        //set the defaultSteps parsed from intent
        mEditTextSteps.setText(Integer.toString(defaultSteps));
        mEditTextSteps.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s. An empty field is left alone so the user
                // can clear it while typing, and a negative value is replaced with 0, which fires
                // this watcher once more with a value that passes.
                String textValue = mEditTextSteps.getText().toString();
                if(textValue.equals("")) return;
                if(Integer.parseInt(textValue) < 0) mEditTextSteps.setText("0");
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });

        Button buttonPlus = findViewById(R.id.buttonPlusSteps);
        Button buttonMinus = findViewById(R.id.buttonMinusSteps);
        // Each press moves the goal by 100; a minus press may go below zero, which the watcher
        // above then rewrites to 0.
        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                addStepsToCounter(mEditTextSteps,100);
            }
        });
        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                addStepsToCounter(mEditTextSteps,-100);
            }
        });

        Button btnConfirm = findViewById(R.id.buttonConfirm);
        Button btnCancel = findViewById(R.id.buttonCancel);
        //if we're adding an entry
        if(!mIsEditing) {
            //use different buttons text and colors
            btnConfirm.setText(getResources().getString(R.string.label_add));
            btnConfirm.setTextColor(getResources().getColor(R.color.primaryColor));
            btnCancel.setText(getResources().getString(R.string.label_cancel));
            btnCancel.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
        } else {
            // In edit mode the cancel button becomes delete, matching onNegativeClicked, which
            // opens the delete dialog when editing.
            btnConfirm.setText(getResources().getString(R.string.label_edit));
            btnConfirm.setTextColor(getResources().getColor(R.color.primaryColor));
            btnCancel.setText(getResources().getString(R.string.label_delete));
            btnCancel.setTextColor(getResources().getColor(R.color.secondaryColor));
        }

        btnDay1 = findViewById(R.id.tgl_sun);
        btnDay2 = findViewById(R.id.tgl_mon);
        btnDay3 = findViewById(R.id.tgl_tue);
        btnDay4 = findViewById(R.id.tgl_wed);
        btnDay5 = findViewById(R.id.tgl_thu);
        btnDay6 = findViewById(R.id.tgl_fri);
        btnDay7 = findViewById(R.id.tgl_sat);
        // Order must match both the days array from the intent and getToggledDays, since day i of
        // the array is applied to toggle i.
        final SquareToggleButton[] dayToggles = {btnDay1, btnDay2, btnDay3, btnDay4, btnDay5, btnDay6, btnDay7};

        ImageView lock = findViewById(R.id.imageViewLock);

        // Only premium users can change days: this branch restores the given days and wires click
        // styling, while the other branch greys every toggle and adds no listener, so the toggles
        // keep whatever checked state they start with.
        if(PreferenceUtils.getPremiumStatus(AddAppActivity.this) == true){
            lock.setVisibility(View.GONE);

            for(int i = 0 ; i < 7 ; i++) {
                final SquareToggleButton current = dayToggles[i];

                //set the correct default values if a boolean array was passed via intent
                //used when editing a pre-existing entry
                if(days != null) current.setChecked(days[i]);

                // Toggles that start unchecked drop their background so they look unselected
                // before any click; checked ones keep the layout's look.
                if (!current.isChecked()) {
                    current.setBackgroundResource(0);
                    current.setTextColor(getResources().getColor(R.color.primary_text_default_material_light));
                }

                current.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Styles from the current checked state: checked gets the filled circle
                        // and light text, unchecked gets no background and dark text.
                        if (current.isChecked()) {
                            Drawable selectedCircle = getResources().getDrawable(R.drawable.circle);
                            current
                                    .setTextColor(getResources().getColor(R.color.primary_text_default_material_dark));
                            current
                                    .setBackgroundDrawable(selectedCircle);
                        } else {
                            current
                                    .setBackgroundResource(0);
                            current
                                    .setTextColor(getResources().getColor(R.color.primary_text_default_material_light));
                        }
                    }
                });
            }

        } else {
            for(int i = 0 ; i < 7 ; i++) {
                SquareToggleButton current = dayToggles[i];
                current.setTextColor(getResources().getColor(android.R.color.secondary_text_light));
                Drawable deactivatedCircle = getResources().getDrawable(R.drawable.circle_deactivated);
                current.setBackgroundDrawable(deactivatedCircle);
            }
        }

        //set the corresponding app name and icon from package name
        appNameTextView.setText(PackageInfoUtils.getAppNameFromPackageName(getApplicationContext(),mAppPackageName));
        appIconImageView.setImageDrawable(PackageInfoUtils.getAppIconFromPackageName(getApplicationContext(),mAppPackageName));

        //configure buttons
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onPositiveClicked();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onNegativeClicked();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow behaves like the back key; returning true marks the navigation
        // as handled.
        onBackPressed();
        return true;
    }

    private void onPositiveClicked() {
        goBackToMainActivity();
    }

    private void onNegativeClicked() {
        // Adding: leave without setting a result. Editing: ask for confirmation before deleting.
        if(!mIsEditing) onBackPressed();
        else deleteEntry();
    }

    /**
     * Snapshot of the seven toggles at the moment the result is built.
     */
    private boolean[] getToggledDays() {
        return new boolean[] {btnDay1.isChecked(), btnDay2.isChecked(), btnDay3.isChecked(), btnDay4.isChecked(),
                btnDay5.isChecked(), btnDay6.isChecked(), btnDay7.isChecked()};
    }

    private void deleteEntry() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_delete_blocked_entry)
                .setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag must be set before goBackToMainActivity, which copies it into
                        // the result.
                        mDeleteApp = true;
                        goBackToMainActivity();
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss without deleting
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Adds the delta to the field's integer value, where an empty field counts as 0. The text
     * watcher then turns a negative result into 0.
     */
    private void addStepsToCounter(TextView textView, int value) {
        String currentText = textView.getText().toString();
        int currentValue = currentText.equals("") ? 0 : Integer.parseInt(currentText);
        // For example 50 with -100 gives -50, which the watcher then sets to 0; 50 with 100 gives
        // 150.
        int newValue = currentValue + value;
        textView.setText(Integer.toString(newValue));
    }


    /**
     * Sends every field plus the delete flag with RESULT_OK and closes. The entry id is only
     * included for an existing entry, and an empty steps field is sent as 0.
     */
    private void goBackToMainActivity() {
        Intent returnIntent = new Intent();
        if(mEntryId != -1) returnIntent.putExtra(EXTRA_ENTRY_ID, mEntryId);
        returnIntent.putExtra(EXTRA_APP_PACKAGE_NAME, mAppPackageName);
        String steps = mEditTextSteps.getText().toString();
        returnIntent.putExtra(EXTRA_APP_STEPS, steps.equals("") ? 0 : Integer.parseInt(steps));
        returnIntent.putExtra(EXTRA_APP_DAYS, getToggledDays());
        returnIntent.putExtra(EXTRA_IS_EDITING, mIsEditing);
        returnIntent.putExtra(EXTRA_DELETE_APP, mDeleteApp);
        // RESULT_OK is sent for add, edit and delete alike; the caller tells them apart by the
        // editing and delete extras.
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
