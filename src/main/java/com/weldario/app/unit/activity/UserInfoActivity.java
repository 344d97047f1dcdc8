/*
 * Shows and edits the signed-in user's profile: nickname, signature, gender, constellation,
 * profession and avatar. initData loads the profile on a background thread and posts it to the
 * main handler, which stores it in profileInfo and fills the views through setContent. Row taps
 * launch editor, picker or crop activities, and onActivityResult applies each result to
 * profileInfo and the views and sets the static isEdited flag. Leaving through the back icon or
 * back key copies the view texts into profileInfo and saves them when isEdited is set. Avatar and
 * nickname changes are saved when they are made.
 */
package com.weldario.app.unit.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.multiphoto.crop.CropImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户信息主界面，可以修改用户名、用户头像.
 *
 */
public class UserInfoActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Message code for the background load in initData; its payload is the loaded ProfileInfo.
     */
    private static final int GET_USER_INFO_OK = 65;
    /**
     * Request code for CropImageActivity; the literal 66 passed to startActivityForResult has the
     * same value.
     */
    private static final int CROP_IMAGE = 66;
    /**
     * Message code whose payload is the UserInfo holding the edited nickname; the handler uploads
     * it off the main thread.
     */
    private static final int USER_NICK_NAME_MODIFY = 1003;
    /**
     * File path of the gallery image, resolved from the returned content URI in onActivityResult.
     */
    private String picturePath;
    private TextView tv_title;
    private TextView tv_user_name;
    private TextView tv_user_sign;
    private TextView tv_user_sex;
    private TextView tv_user_constellation;
    private TextView tv_user_profession;
    private ImageView iv_user_image;
    private ImageView iv_user_sex;
    private ImageView iv_user_constellation;
    /**
     * Loaded in the background, so it stays null until GET_USER_INFO_OK is handled; result
     * handlers check it before writing.
     */
    private ProfileInfo profileInfo;
    /**
     * Gender selector dialog. setSex dismisses it without a check, while setConstellation
     * dismisses it only if it is showing.
     */
    private AlertDialog dialog;
    /**
     * Decoded avatar copy, kept so that onDestroy can recycle it.
     */
    private Bitmap bitmap;
    /**
     * Static, so its value is shared by every instance and outlives a single activity. True means
     * profileInfo holds edits not yet written with ProfileManager.editProfile. It is reset when a
     * fresh profile arrives and after setHeadImg saves.
     */
    private static boolean isEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YinjiApplication.should_load_me_profile_again = true;//让其他界面重新加载个人资料
        // The theme is applied before setContentView so that the inflated layout picks it up.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_user_info_unit);
        initView();
        // initView has to run first, so the views exist when the loaded profile is applied to
        // them.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches the profile for the logged-in user's id on a new thread. The result is posted as
     * GET_USER_INFO_OK so that the views are touched only from the handler.
     */
    private void initData() {
        new Thread() {
            public void run() {
                ProfileInfo info = ProfileManager.getProfile(UserManager.getInstance().getUserInfo()
                        .userid);
                sendMainHandlerMessage(GET_USER_INFO_OK, info);
            }
        }.start();
    }

    /**
     * Sleeps 200 ms on the calling thread, then asks the input method to show for the edit's
     * window token. Nothing happens if the service lookup returns null.
     */
    private void showKbTwo(final EditText edit) {
        SystemClock.sleep(200);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.showSoftInputFromInputMethod(edit.getWindowToken(),
                    0);
    }

    /**
     * Every row, the back icon and the avatar image share this activity as click listener, so
     * onClick tells them apart by view id.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_user_name).setOnClickListener(this);
        findViewById(R.id.rl_user_sign).setOnClickListener(this);
        findViewById(R.id.rl_user_sex).setOnClickListener(this);
        findViewById(R.id.rl_user_constellation).setOnClickListener(this);
        findViewById(R.id.rl_user_profession).setOnClickListener(this);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_sign = (TextView) findViewById(R.id.tv_user_sign);
        tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
        tv_user_constellation = (TextView) findViewById(R.id.tv_user_constellation);
        tv_user_profession = (TextView) findViewById(R.id.tv_user_profession);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.title_personal_information);
        tv_title.setVisibility(View.VISIBLE);
        iv_user_image = (ImageView) findViewById(R.id.iv_user_image);
        iv_user_sex = (ImageView) findViewById(R.id.iv_user_sex);
        iv_user_constellation = (ImageView) findViewById(R.id.iv_user_constellation);
        iv_user_image.setOnClickListener(this);
    }

    /**
     * Pushes profileInfo into the views. For the name, UserInfo.nickname is used if it is
     * non-empty, otherwise profileInfo.nickName if non-empty, otherwise the login name. For
     * example, nickname "" and nickName "Li" shows "Li". A null field leaves its view as it was.
     */
    private void setContent() {
        // When called from GET_USER_INFO_OK, isEdited has just been cleared, so this save is
        // skipped for a freshly loaded profile.
        if(isEdited){
            ProfileManager.editProfile(profileInfo);
        }
        if (profileInfo != null) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (userInfo.nickname != null && !userInfo.nickname.equals("")) {
                tv_user_name.setText(userInfo.nickname);
            } else if (!profileInfo.nickName.equals("")) {
                tv_user_name.setText(profileInfo.nickName);
                tv_user_name.setTypeface(null,Typeface.NORMAL);
            } else {
                tv_user_name.setText(userInfo.loginname);
            }
            if (profileInfo.intro != null) {
                // An empty signature clears the text so that the hint shows; only a real value
                // switches the typeface to normal.
                if (profileInfo.intro.length() < 1) {
                    tv_user_sign.setText("");
                    tv_user_sign.setHint(R.string.set_personal_signature);
                } else {
                    tv_user_sign.setText(profileInfo.intro);
                    tv_user_sign.setTypeface(null,Typeface.NORMAL);
                }
            }
            // The avatar loads only when headImg names an existing regular file; a stale path
            // falls back to the default image.
            if (profileInfo.headImg != null) {
                if (new File(profileInfo.headImg).isFile()) {
                    GlideImageLoader.displayImage("file://" + profileInfo
                                    .headImg,
                            iv_user_image);
                } else {
                    // 使用默认头像
                    iv_user_image.setImageResource(R.mipmap.pic_icon_user_default);
                }
            } else {
                iv_user_image.setImageResource(R.mipmap.pic_icon_user_default);
            }
            if (profileInfo.gender != null) {
                // An empty gender shows the "keep the secret" string. Otherwise selectSex must run
                // after setText, because it picks the icon from the displayed text.
                if (profileInfo.gender.length() < 1) {
                    tv_user_sex.setText(R.string.keep_the_secret);
                } else {
                    tv_user_sex.setText(profileInfo.gender);
                    tv_user_sex.setTypeface(null,Typeface.NORMAL);
                    selectSex();
                }
            }
            if (profileInfo.profession != null) {
                if (profileInfo.profession.length() < 1) {
                    tv_user_profession.setText("");
                    tv_user_profession.setHint(R.string.set_personal_profession);
                } else {
                    tv_user_profession.setText(profileInfo.profession);
                }

            }
            if (profileInfo.star != null) {
                // An empty constellation shows the constellation_meat string. selectConstellation
                // reads the displayed text, so it has to follow setText.
                if (profileInfo.star.length() < 1) {
                    tv_user_constellation.setText(R.string.constellation_meat);
                } else {
                    tv_user_constellation.setText(profileInfo.star);
                    tv_user_constellation.setTypeface(null,Typeface.NORMAL);
                    selectConstellation();
                }
            }
            // The login name is copied into the profile each time it is displayed, so later saves
            // carry it.
            profileInfo.userName = UserManager.getInstance().getUserInfo().loginname;
        }


    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        // The base class handles the message first; codes not matched below fall to default and
        // are ignored here.
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_USER_INFO_OK:
                profileInfo = (ProfileInfo) msg.obj;
                // Cleared before setContent so that loading a profile does not count as an edit
                // and is not saved back.
                isEdited = false;
                setContent();
                break;
            // The payload must be a String; it replaces the displayed name without touching
            // profileInfo.
            case 100: //显示修改后的用户名
                tv_user_name.setText((String) msg.obj);
                break;
            case USER_NICK_NAME_MODIFY:
                final UserInfo userInfo = (UserInfo) msg.obj;
                // The upload runs through AsyncTaskUtils instead of on the handler. The local user
                // info is modified only when NetManager.updateUserInfo returns true, and on
                // IOException the trace is printed and modifyUserInfo is skipped.
                AsyncTaskUtils.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            //更新成功后修改本地用户信息
                            if (NetManager.updateUserInfo(userInfo)) {
                                UserManager.modifyUserInfo(userInfo);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Overwrites five profile fields with the trimmed text of their views and saves. Display
     * strings count as values here: an empty gender shown as the "keep the secret" text is saved
     * as that text.
     */
    private void subMitUserInfo() {
        profileInfo.nickName = tv_user_name.getText().toString().trim();
        profileInfo.intro = tv_user_sign.getText().toString().trim();
        profileInfo.gender = tv_user_sex.getText().toString().trim();
        profileInfo.star = tv_user_constellation.getText().toString().trim();
        profileInfo.profession = tv_user_profession.getText().toString().trim();
        ProfileManager.editProfile(profileInfo);
    }

    /**
     * The editor rows pass a property name and the current trimmed text, with request 1002
     * (results 111–114). The constellation row uses ConstellationActivity with request 1001
     * (result 110).
     */
    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.rl_user_name) {
            Intent intent = new Intent(this, UserInfoEditorActivity.class);
            intent.putExtra("property", "nickname");
            intent.putExtra("content", tv_user_name.getText().toString()
                    .trim());
            startActivityForResult(intent, 1002);
        } else if (clickId == R.id.rl_user_sign) {
            Intent intent = new Intent(this, UserInfoEditorActivity.class);
            intent.putExtra("property", "intro");
            intent.putExtra("content", tv_user_sign.getText().toString()
                    .trim());
            startActivityForResult(intent, 1002);
        } else if (clickId == R.id.rl_user_constellation) {
            Intent intent = new Intent(this, ConstellationActivity.class);
            intent.putExtra("constellation", tv_user_constellation.getText()
                    .toString().trim());
            startActivityForResult(intent, 1001);
        } else if (clickId == R.id.rl_user_sex) {
            Intent intent = new Intent(this, UserInfoEditorActivity.class);
            intent.putExtra("property", "gender");
            intent.putExtra("content", tv_user_sex.getText().toString()
                    .trim());
            startActivityForResult(intent, 1002);
        } else if (clickId == R.id.rl_user_profession) {
            Intent intent = new Intent(this, UserInfoEditorActivity.class);
            intent.putExtra("property", "profession");
            intent.putExtra("content", tv_user_profession.getText()
                    .toString().trim());
            startActivityForResult(intent, 1002);
        } else if (clickId == R.id.iv_back) {
            backSave();

        } else if (clickId == R.id.iv_user_image) {
            // The gallery picker opens only if CommUtils.hasSDCard reports a card; otherwise a
            // toast is shown.
            if (CommUtils.hasSDCard()) {
                selectPicForUser();
            } else {
                CommUtils.showToast(R.string.sdcard_un_mount);
            }

        }
        // Runs for every click, whatever branch matched above. Ids of the constellation buttons
        // set profileInfo.star, and any other id changes nothing.
        selectConstellationOnClick(v);
    }

    /**
     * After a 300 ms delay on a Timer thread, forces the soft keyboard open when status equals
     * "open" and hides it for any other value. A new Timer is created on each call.
     */
    public void KeyBoard(final EditText txtSearchKey, final String status) {

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager m = (InputMethodManager) txtSearchKey
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (status.equals("open")) {
                    m.showSoftInput(txtSearchKey, InputMethodManager.SHOW_FORCED);
                } else {
                    m.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);

                }
            }
        }, 300);
    }

    private void selectPicForUser() {

        // This flag is set before the picker opens; onDestroy resets it to false.
        CropImageActivity.crop_need_back = true;
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * The blocks below are independent ifs, so one result may match more than one of them. For
     * example, result code 10014 reopens the picker whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the gallery pick started in selectPicForUser.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                return;
            }
            // Resolves the content URI to a file path through the DATA column. If the query
            // returns no cursor, the URI's own path is used instead, as with a file URI.
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = null;
            c = getContentResolver().query(selectedImage,
                    filePathColumns, null, null, null);

            if (c == null) {
                picturePath = selectedImage.getPath();
            } else {
                picturePath = null;
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                if (c.moveToFirst() && columnIndex >= 0) {
                    picturePath = c.getString(columnIndex);
                }
            }
            // With no usable path, the cursor is closed here, because the later close is not
            // reached.
            if (picturePath == null) {
                if (c != null) {
                    c.close();
                }
                return;
            }

            // The copy keeps the picked file's extension, with .png as the default. For example,
            // "IMG_01.jpg" gives ".jpg", while a name with no dot, or a path that is not an
            // existing file, keeps ".png".
            String thumbFileSuffix = ".png";
            if (picturePath != null) {
                File file = new File(picturePath);
                if (file.exists() && file.isFile()) {
                    String picName = file.getName();
                    int dotIndex = picName.lastIndexOf(".");
                    if (dotIndex >= 0) {
                        thumbFileSuffix = picName.substring(dotIndex);
                    }
                }
            }

            // The picked image is copied into the app's files directory as <current
            // millis><suffix>. The crop step writes back onto this copy, so the gallery original
            // is never altered.
            long copyPicTime = System.currentTimeMillis();
            String copyPicSrc = ResourceManager.FILES_ABSOLUTE_PATH + File.separator + copyPicTime + thumbFileSuffix;
            File copy_pic = new File(copyPicSrc);
            if (!copy_pic.exists()) {
                try {
                    copy_pic.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileUtils.fileChannelCopy(new File(picturePath), copy_pic);
            if (c != null) {
                c.close();
            }
            // The copy is decoded only to measure it; the field keeps the bitmap so that onDestroy
            // can recycle it.
            bitmap = CommUtils.getBitmapTo2(copyPicSrc);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Only a square image smaller than 300 px on each side is used as is. For example,
            // 200x200 is kept, while 200x250 or 300x300 go to the crop screen at a fixed 100:100
            // ratio.
            if (width < 300 && height < 300 && width == height) {
                if (profileInfo != null) {
                    profileInfo.headImg = copyPicSrc;
                }
                setHeadImg(copyPicSrc);
            } else {
                Intent intent = new Intent(UserInfoActivity.this,
                        CropImageActivity.class)
                        .putExtra("image-source-file", copyPicSrc)
                        .putExtra("image-dest-file", copyPicSrc)
                        .putExtra("scale", true)
                        .putExtra("scaleUpIfNeeded", false)
                        .putExtra("aspectX", 100)
                        .putExtra("aspectY", 100)
                        .putExtra("isFixedProportion", true);
                startActivityForResult(intent, 66);
            }
        }
        // Result code 10014 from any request opens the gallery picker again.
        if (resultCode == 10014) {
            selectPicForUser();
        }
        // The crop result is accepted with any result code, as long as the returned intent carries
        // a destination path.
        if (requestCode == CROP_IMAGE && data != null) {
            String path = data.getStringExtra("image-dest-file");
            if (path != null && profileInfo != null) {
                profileInfo.headImg = path;
                setHeadImg(path);
            }

        }
        // ConstellationActivity reports a choice with result code 110 and a "constellation" extra.
        if (requestCode == 1001 && resultCode == 110 && data != null && profileInfo != null) {
            String constellation = data.getStringExtra("constellation");
            profileInfo.star = constellation;
            setConstellation();

        }
        // The nickname result (111) is handled even before the profile has loaded, because it
        // writes UserInfo and not profileInfo. Codes 112 to 114 need profileInfo.
        if (requestCode == 1002 && data != null && (profileInfo != null || resultCode == 111)) {
            switch (resultCode) {
                // The nickname goes to UserInfo, is shown at once and is posted for upload.
                // isEdited is left alone because profileInfo is not changed.
                case 111:
                    String nickname = data.getStringExtra("content");
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    userInfo.nickname = nickname;
                    tv_user_name.setText(userInfo.nickname);
                    sendMainHandlerMessage(USER_NICK_NAME_MODIFY, userInfo);
                    break;
                // Codes 112, 113 and 114 carry the new signature, profession and gender. Each one
                // sets isEdited so that backSave writes the profile.
                case 112:
                    profileInfo.intro = data.getStringExtra("content");
                    if (profileInfo.intro != null) {
                        if (profileInfo.intro.length() < 1) {
                            tv_user_sign.setText("");
                            tv_user_sign
                                    .setHint(R.string.set_personal_signature);
                        } else {
                            tv_user_sign.setText(profileInfo.intro);
                        }
                    }
                    isEdited = true;
                    break;
                case 113:
                    profileInfo.profession = data.getStringExtra("content");
                    if (profileInfo.profession != null) {
                        if (profileInfo.profession.length() < 1) {
                            tv_user_profession.setText("");
                            tv_user_profession
                                    .setHint(R.string.set_personal_profession);
                        } else {
                            tv_user_profession
                                    .setText(profileInfo.profession);
                        }

                    }
                    isEdited = true;
                    break;
                case 114:
                    profileInfo.gender = data.getStringExtra("content");
                    if (profileInfo.gender != null) {
                        if (profileInfo.gender.length() < 1) {
                            tv_user_sex.setText(R.string.keep_the_secret);
                        } else {
                            tv_user_sex.setText(profileInfo.gender);
                            tv_user_sex.setTypeface(null,Typeface.NORMAL);
                            selectSex();
                        }
                    }
                    isEdited = true;
                    break;

            }
        }
    }

    /**
     * Saves the whole profile right away, with headImg already set by the caller, then shows the
     * image or the default. isEdited is cleared because that save also stored any pending field
     * edits.
     */
    private void setHeadImg(String path) {
        if (profileInfo != null && path != null) {
            ProfileManager.editProfile(profileInfo);
            // The path is checked for a file, but Glide loads profileInfo.headImg; each caller
            // sets both to the same value.
            if (new File(path).isFile()) {
                GlideImageLoader.displayImage("file://" + profileInfo.headImg,
                        iv_user_image);
            } else {
                // 使用默认头像
                iv_user_image.setImageResource(R.mipmap.pic_icon_user_default);
            }
        }
        isEdited = false;
    }

    /**
     * Each of the three choices writes a localized string into profileInfo.gender and calls
     * setSex. The dialog is built with create() and shown first, and its window content is
     * replaced afterwards.
     */
    private void showSexSelectorDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_sex_selector_unit, null);
        dialogView.findViewById(R.id.genderman).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        profileInfo.gender = getResources().getString(
                                R.string.gender_male);
                        setSex();
                    }

                });
        dialogView.findViewById(R.id.gendersecrecy).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        profileInfo.gender = getResources().getString(
                                R.string.keep_the_secret);
                        setSex();
                    }

                });
        dialogView.findViewById(R.id.genderwoman).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        profileInfo.gender = getResources().getString(
                                R.string.gender_female);
                        setSex();
                    }

                });
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(
                dialogView);
    }

    /**
     * The icon follows the displayed text: the male and female strings get their own icons, and
     * any other text gets the secrecy icon.
     */
    private void selectSex() {
        if (tv_user_sex.getText().toString()
                .equals(getResources().getString(R.string.gender_male))) {
            iv_user_sex.setImageResource(R.mipmap.icon_boy);
        } else if (tv_user_sex.getText().toString()
                .equals(getResources().getString(R.string.gender_female))) {
            iv_user_sex.setImageResource(R.mipmap.icon_girl);
        } else {
            iv_user_sex.setImageResource(R.mipmap.btn_gender_secrecy);
        }
    }

    /**
     * Needs the dialog created by showSexSelectorDialog, because it dismisses it without a null
     * check. isEdited is set even if profileInfo is null.
     */
    private void setSex() {
        if (profileInfo != null && profileInfo.gender != null) {
            if (profileInfo.gender.length() < 1) {
                tv_user_sex.setText(R.string.keep_the_secret);
            } else {
                tv_user_sex.setText(profileInfo.gender);
                tv_user_sex.setTypeface(null,Typeface.NORMAL);
                selectSex();
            }
        }
        isEdited = true;
        dialog.dismiss();
    }

    /**
     * Maps the displayed constellation name to its icon through thirteen string comparisons; text
     * that matches none of them leaves the previous icon in place.
     */
    private void selectConstellation() {
        String constellation = tv_user_constellation.getText().toString();
        if (getResources().getString(R.string.constellation_aries).equals(
                constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_aries);
        } else if (getResources().getString(R.string.constellation_gemini)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_gemini);
        } else if (getResources().getString(R.string.constellation_leo).equals(
                constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_leo);
        } else if (getResources().getString(R.string.constellation_libra)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_libra);
        } else if (getResources().getString(R.string.constellation_sagittarius)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_sagittarius);
        } else if (getResources().getString(R.string.constellation_aquarius)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_aquarius);
        } else if (getResources().getString(R.string.constellation_meat)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_secret);
        } else if (getResources().getString(R.string.constellation_taurus)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_taurus);
        } else if (getResources().getString(R.string.constellation_cancer)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_cancer);
        } else if (getResources().getString(R.string.constellation_virgo)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_virgo);
        } else if (getResources().getString(R.string.constellation_scorpio)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_scorpio);
        } else if (getResources().getString(R.string.constellation_capricorn)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_capricorn);
        } else if (getResources().getString(R.string.constellation_pisces)
                .equals(constellation)) {
            iv_user_constellation
                    .setImageResource(R.mipmap.icon_constellation_pisces);
        }
    }

    /**
     * Shared by the constellation result, with no dialog, and by the button handlers. The dismiss
     * is guarded, so both paths work.
     */
    private void setConstellation() {
        if (profileInfo != null && profileInfo.star != null) {
            if (profileInfo.star.length() < 1) {
                tv_user_constellation.setText(R.string.constellation_meat);
            } else {
                tv_user_constellation.setText(profileInfo.star);
                tv_user_constellation.setTypeface(null,Typeface.NORMAL);
                selectConstellation();
            }
        }
        isEdited = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Maps each constellation button id to its localized name. A match requires profileInfo to be
     * loaded, because star is written without a null check.
     */
    private void selectConstellationOnClick(View v) {
        int clickId = v.getId();
        if (clickId == R.id.btn_picaquarius) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_aquarius);
            setConstellation();
        } else if (clickId == R.id.btn_picaries) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_aries);
            setConstellation();
        } else if (clickId == R.id.btn_piccancer) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_cancer);

            setConstellation();
        } else if (clickId == R.id.btn_piccapricorn) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_capricorn);
            setConstellation();
        } else if (clickId == R.id.btn_picgemini) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_gemini);
            setConstellation();
        } else if (clickId == R.id.btn_picleo) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_leo);
            setConstellation();
        } else if (clickId == R.id.btn_piclibra) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_libra);
            setConstellation();
        } else if (clickId == R.id.btn_picmeat) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_meat);
            setConstellation();
        } else if (clickId == R.id.btn_picpisces) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_pisces);
            setConstellation();
        } else if (clickId == R.id.btn_picsagittarius) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_sagittarius);
            setConstellation();
        } else if (clickId == R.id.btn_picscorpio) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_scorpio);
            setConstellation();
        } else if (clickId == R.id.btn_pictaurus) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_taurus);
            setConstellation();
        } else if (clickId == R.id.btn_picvirgo) {
            profileInfo.star = getResources().getString(
                    R.string.constellation_virgo);
            setConstellation();
        }
    }

    /**
     * Resets the crop flag set in selectPicForUser and recycles the decoded avatar if it is still
     * alive.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CropImageActivity.crop_need_back = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * Writes the view texts back only if something was edited after the last save, then closes the
     * screen.
     */
    private void backSave() {
        if(isEdited){
            subMitUserInfo();
        }
        finish();

    }


    /**
     * Calls the base behaviour first, then the same save path as the back icon.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backSave();
    }
}
