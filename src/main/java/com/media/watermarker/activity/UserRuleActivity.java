/*
 * Shows the text of the asset "user_rule.txt" on a portrait-locked screen, themed with the themeId
 * from the Matisse SelectionSpec singleton, with a back area that finishes the activity.
 * initAssets opens the asset and getString reads it line by line as UTF-8.
 */
package com.media.watermarker.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.watermarker.R;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class UserRuleActivity extends AppCompatActivity {

    public static final String LOG_TAG = "xpro";

    private RelativeLayout mBackView;
    private SelectionSpec mSpec;

    private TextView contentView=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSpec = SelectionSpec.getInstance();
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(mSpec.themeId);

        setContentView(R.layout.activity_user);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mBackView=findViewById(R.id.user_back_rl);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        contentView=findViewById(R.id.tv_content);
        String userRule=initAssets("user_rule.txt");
        contentView.setText(userRule);
    }

    /**
     * Returns null when the asset cannot be opened or read; setText(null) then shows empty text.
     */
    public String initAssets(String name) {
        InputStream is;
        String result = null;
        try {
            is = getAssets().open(name);
            result = getString(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends "\n" after every line, so non-empty output always ends with a newline and "\r\n"
     * endings become "\n": "a\r\nb" gives "a\nb\n". On a read error the text read so far is
     * returned.
     */
    public static String getString(InputStream in) {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        StringBuffer buffer = new StringBuffer("");
        String line;
        try {
            while ((line = br.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
