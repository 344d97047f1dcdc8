/*
 * Shows short messages in a custom layout through one Toast held in static fields. The first call
 * inflates layout_biscuits and keeps its tv_text view, and every later call only swaps the text
 * and shows that same toast again.
 */
package com.weldario.app.unit.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;

public class BiscuitsToast {
    private static Toast toast = null;
    private static View view = null;
    private static TextView textView = null;
    public static void makeText(Context mContext, String meg){
        if (toast == null){
            toast = Toast.makeText(mContext, meg, Toast.LENGTH_SHORT);
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_biscuits,null);
            textView = (TextView)view.findViewById(R.id.tv_text);
            toast.setView(view);
        }
        textView.setText(meg);
        toast.show();
    }

}
