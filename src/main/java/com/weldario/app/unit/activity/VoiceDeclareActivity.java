/*
 * Shows a declaration screen whose title and body come from string resources, with the body
 * formatted around the app name. After building the views, it tries to create a controller class
 * found at runtime and keeps it in the inherited controller list.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;

import java.lang.reflect.Constructor;

public class VoiceDeclareActivity extends BaseActivity {
    public TextView tv_title;
    public TextView voice_declare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_voice_declare);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.title_voice_declare);
        tv_title.setVisibility(View.VISIBLE);
        voice_declare = (TextView) findViewById(R.id.voice_declare);
        String appName = getResources().getString(R.string.app_mark);
        // The app-name string fills the format placeholder of the declaration resource, so a
        // single template serves whichever name the resources supply.
        String declare = getResources().getString(R.string.voice_declare_content, appName);
        voice_declare.setText(declare);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String packageName = getPackageName();
        if (!packageName.equals("")) {
            try {
                // The class name comes from the runtime package, so package "a.b" yields
                // "a.b.controller.VoiceDeclareController". It needs a public constructor taking
                // this activity. Any failure (class absent, no such constructor, not a
                // BaseController) is caught and printed, and the screen still works without a
                // controller.
                Class<?> controllerClz = Class.forName(packageName.concat(".controller.VoiceDeclareController"));
                Constructor<?> constructor = controllerClz.getConstructor(new Class[]{VoiceDeclareActivity.class});
                BaseController controller = (BaseController) constructor.newInstance(this);
                otherControllers.add(controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
