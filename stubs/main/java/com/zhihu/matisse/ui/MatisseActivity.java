/*
 * Stand-in for the app's own modified Matisse picker (com.zhihu.matisse): the members the app calls.
 */
package com.zhihu.matisse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.media.watermarker.R;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the device's media (videos for request type 0, pictures for 1) from its DCIM, Movies and
 * Pictures folders by file name; a tap opens the target screen with extra "videoUrl" = the path.
 */
public class MatisseActivity extends AppCompatActivity {
    public static final String EXTRA_TARGET = "matisse_target";
    public static final String EXTRA_REQUEST_TYPE = "matisse_request_type";
    private static final String[] VIDEO = {".mp4", ".3gp", ".mkv", ".mov", ".webm"};
    private static final String[] PICTURE = {".jpg", ".jpeg", ".png", ".webp", ".bmp"};

    private final List<File> mFiles = new ArrayList<>();

    /**
     * Unlike Matisse, whose picker reads MediaStore into a thumbnail grid and hands the selection
     * back through setResult, this stub scans three folders by extension, starts the target screen
     * itself and finishes without setResult, so the caller's onActivityResult gets
     * RESULT_CANCELED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(SelectionSpec.getInstance().themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matisse_activity_pick);
        final int requestType = getIntent().getIntExtra(EXTRA_REQUEST_TYPE, 0);
        ((TextView) findViewById(R.id.matisse_title)).setText(requestType == 1 ? "选择图片" : "选择视频");
        File root = Environment.getExternalStorageDirectory();
        for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_PICTURES}) {
            collect(new File(root, dir), requestType == 1 ? PICTURE : VIDEO);
        }
        List<String> names = new ArrayList<>();
        for (File f : mFiles) {
            names.add(f.getName());
        }
        ListView list = findViewById(R.id.matisse_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Class<?> target = Class.forName(getIntent().getStringExtra(EXTRA_TARGET));
                    startActivity(new Intent(MatisseActivity.this, target)
                            .putExtra("videoUrl", mFiles.get(position).getPath()));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                finish();
            }
        });
    }

    private void collect(File dir, String[] endings) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, endings);
                continue;
            }
            String name = f.getName().toLowerCase(Locale.ROOT);
            for (String ending : endings) {
                if (name.endsWith(ending) && f.length() > 0) {
                    mFiles.add(f);
                    break;
                }
            }
        }
    }
}
