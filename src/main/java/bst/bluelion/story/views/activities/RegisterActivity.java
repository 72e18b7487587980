/*
 * Collects a gender, nickname and birthday in one of two modes chosen by EXTRA_IS_CREATE_BABY. In
 * registration mode it fills the fields from shared preferences, saves them back on submit and
 * opens LoginActivity, and a skip link goes straight to login. In baby mode it rejects a nickname
 * already in EXTRA_LIST_NAME_BABY and posts the baby with request code 20. On a success status it
 * finishes with RESULT_OK and the server message. The birthday field opens a DatePickerFragment
 * seeded from its current text, and the picker writes the chosen date back.
 */
package bst.bluelion.story.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.custom_view.DatePickerFragment;
import bst.bluelion.story.views.custom_view.GenderButton;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements DatePickerFragment.DatePickerFragmentCallBack, View.OnClickListener {
    public
    static final String EXTRA_IS_CREATE_BABY = "EXTRA_IS_CREATE_BABY";
    /**
     * Optional list of existing baby names. Without it listBabyName stays null and the duplicate
     * check is skipped.
     */
    public
    static final String EXTRA_LIST_NAME_BABY = "EXTRA_LIST_NAME_BABY";
    private EditText et_birthday;
    private EditText et_nickname;
    private GenderButton gb_male;
    private GenderButton gb_female;
    private DatePickerFragment datePicker;
    private View btnSubmit;
    private View tv_skip;
    private View imgBack;
    private boolean isCreateBaby = false;
    private List<CharSequence> listBabyName;
    public static RegisterActivity getInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if the static still points at this instance, so a newer instance keeps its
        // reference when this one is destroyed.
        if (getInstance == this) getInstance = null;
    }

    @Override
    public void initial() {
        super.initial();
        Intent intent = getIntent();
        // Static reference to the most recently initialised instance, cleared when it is destroyed.
        getInstance = this;
        isCreateBaby = intent.getBooleanExtra(EXTRA_IS_CREATE_BABY, false);
        if (intent.getCharSequenceArrayListExtra(EXTRA_LIST_NAME_BABY) != null) {
            listBabyName = intent.getCharSequenceArrayListExtra(EXTRA_LIST_NAME_BABY);
        }
        gb_male = findViewById(R.id.gb_male);
        gb_female = findViewById(R.id.gb_female);
        et_nickname = findViewById(R.id.et_nickname);
        et_birthday = findViewById(R.id.et_birthday);
        btnSubmit = findViewById(R.id.btnSubmit);
        imgBack = findViewById(R.id.imgBack);
        tv_skip = findViewById(R.id.tv_skip);
        // Only registration mode gets a working skip link; baby mode hides skip and shows back
        // instead.
        if (!isCreateBaby) {
            tv_skip.setOnClickListener(this);
            imgBack.setVisibility(View.GONE);
        } else {
            tv_skip.setVisibility(View.GONE);
            imgBack.setVisibility(View.VISIBLE);
        }
        setListener();
        // Saved values are filled in only in registration mode, so adding a baby does not reuse
        // the stored user info.
        if (!isCreateBaby)
            initUserInfoFromLocal();
        handleOnConnectionChangedForActivity();
    }

    @Override
    public void handleOnConnectionChangedForActivity() {
        super.handleOnConnectionChangedForActivity();
        // Only baby mode reacts to connection changes. With no connection it shows the offline
        // state and then pings again through onReConnecting.
        if (isCreateBaby) {
            if (canConnected) {
                onConnected();
            } else {
                onNoConnection();
                onReConnecting();
            }
        }
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        onPingConnection();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setListener() {
        gb_male.setListener(new GenderButton.CallbackListener() {
            @Override
            public void onGenderStateChange(boolean status) {
                // Each button sets the other to the opposite state, so the two stay mutually
                // exclusive and unchecking one checks the other.
                gb_female.setChecked(!status);
            }
        });

        gb_female.setListener(new GenderButton.CallbackListener() {
            @Override
            public void onGenderStateChange(boolean status) {
                gb_male.setChecked(!status);
            }
        });
        // Not focusable, so the keyboard cannot edit it and a tap opens the date picker instead.
        et_birthday.setFocusable(false);
        et_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order gender, nickname, birthday, and only the first failure
                // is shown; getGender returns null when neither button is checked.
                if (helpers.isNull(getGender())) {
                    showError(R.string.msg_no_gender_select);
                } else if (helpers.isNull(et_nickname.getText().toString())) {
                    showError(R.string.msg_no_nick_name_enter);
                } else if (helpers.isNull(et_birthday.getText().toString())) {
                    showError(R.string.msg_no_birthday_select);
                } else {
                    if (!isCreateBaby)
                        onSubmitInfo();
                    else
                        onAddBaby();
                }
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        super.onResponseSuccess(response, requestCode);
        try {
            if (response.code() == 200) {
                // 20 is the request code that onAddBaby passes. Any other status leaves the screen
                // open, and a body without status or message is logged as a JSON error.
                if(requestCode ==20){
                    JSONObject jsonObj = new JSONObject(action.getGson().toJson(response.body()));
                    if (jsonObj.getString("status").equalsIgnoreCase("success")) {
                        Intent intent = new Intent();
                        intent.putExtra("message", jsonObj.getString("message"));
                        this.setResult(Activity.RESULT_OK, intent);
                        this.finish();
                    }
                }


            }
        } catch (JSONException e) {
            Log.e("JsonError", e.toString());
        }
    }

    @Override
    public void onResponseError(Throwable error) {
        super.onResponseError(error);
    }

    @Override
    public void onSetDateCallBack(int year, int month, int day) {
        // Joins the parts without padding, so 2015, 3, 7 gives "2015-3-7", which is handed to
        // formatDate with the yyyy-MM-dd pattern; no month offset is applied here.
        String date = year + "-" + month + "-" + day;
        et_birthday.setText(helpers.formatDate(date, "yyyy-MM-dd"));

    }

    private void gotoLoginPage() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("OPEN_FROM", "FROM_WELCOME_PAGE");
        startActivity(intent);
    }

    public void onSubmitInfo() {
        // Saves under the same keys that initUserInfoFromLocal reads, so returning to this screen
        // in registration mode shows the saved values.
        helpers.actionShared("user_info_gender", getGender());
        helpers.actionShared("user_info_nickname", et_nickname.getText().toString());
        helpers.actionShared("user_info_birthday", et_birthday.getText().toString());
        helpers.showToast(helpers.getString(R.string.msg_data_submited));
        if (isCreateBaby) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            gotoLoginPage();
        }
    }

    private void onAddBaby() {
        boolean isNameTaken = false;
        if (listBabyName != null) {
            for (int i = 0; i < listBabyName.size(); i++) {
                // Case-insensitive, so "Lily" matches "lily". isNameTaken true means the name is
                // already taken.
                if (et_nickname.getText().toString().equalsIgnoreCase(listBabyName.get(i).toString())) {
                    isNameTaken = true;
                    break;
                }
            }
        }
        if (isNameTaken) {
            helpers.showToast(getResources().getString(R.string.str_invalid_baby_name));
        } else {
            try {
                JSONObject jb = new JSONObject();
                jb.put("nickname", et_nickname.getText().toString());
                jb.put("gender", getGender());
                jb.put("birthday", et_birthday.getText().toString());
                // The payload carries baby_id -1 and is sent with request code 20, the code that
                // onResponseSuccess matches.
                jb.put("baby_id", -1);
                action.actionAddBaby(jb.toString(), 20);
            } catch (JSONException e) {
            }
        }
    }

    private void initUserInfoFromLocal() {
        // getGender stores the gender as "M" or "F", and it is matched without regard to case; any
        // other value leaves both buttons as they are.
        if (helpers.getSharedString("user_info_gender").equalsIgnoreCase("M")) {
            gb_male.setChecked(true);
        } else if (helpers.getSharedString("user_info_gender").equalsIgnoreCase("F")) {
            gb_female.setChecked(true);
        }
        et_nickname.setText(helpers.getSharedString("user_info_nickname"));
        et_birthday.setText(helpers.getSharedString("user_info_birthday"));
    }

    private void showError(int messageRef) {
        helpers.showToast(helpers.getString(messageRef));
    }

    /**
     * Male wins if both are checked. Returns null when neither is, and the submit check treats
     * null as missing.
     */
    private String getGender() {
        String gender = null;
        if (gb_male.checked) {
            gender = "M";
        } else if (gb_female.checked) {
            gender = "F";
        }
        return gender;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_skip) {
            // Skip does nothing without a connection.
            if (!hasConnection()) {
                return;
            }
            gotoLoginPage();
        }
    }

    private void showDate() {
        Helpers.hideKeyboard(this);
        int year;
        int month;
        int day;
        // Existing text must be year-month-day with numeric parts, because it is split on '-' and
        // each part is parsed. For example, "2015-03-07" gives year 2015, month 2, day 7, with the
        // month shifted to the zero-based form Calendar uses.
        if (!helpers.isNull(et_birthday.getText().toString())) {
            String tmpDate = et_birthday.getText().toString();
            String[] tmp = tmpDate.split("-");
            year = Integer.parseInt(tmp[0]);
            month = Integer.parseInt(tmp[1]) - 1;
            day = Integer.parseInt(tmp[2]);
        } else {
            // With an empty field the picker starts at today's date, whose month is already
            // zero-based from Calendar.MONTH.
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        // The activity is both context and callback, so the chosen date comes back through
        // onSetDateCallBack.
        datePicker = new DatePickerFragment(RegisterActivity.this, year, month, day, RegisterActivity.this);
        datePicker.show(getSupportFragmentManager(), "");
    }

}
