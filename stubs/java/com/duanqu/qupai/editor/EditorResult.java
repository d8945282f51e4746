// Stand-in for the Qupai video SDK (com.duanqu.qupai): EditorResult reads the video editor's
// answer from the result Intent's extras:
//   "path"      String    the edited video file
//   "thumbnail" String[]  thumbnail image files
//   "duration"  long      video length in milliseconds
// A missing extra reads as null (0 for the duration).
package com.duanqu.qupai.editor;

import android.content.Intent;

public class EditorResult {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_THUMBNAIL = "thumbnail";
    public static final String EXTRA_DURATION = "duration";

    private final Intent data;

    public EditorResult(Intent data) {
        this.data = data;
    }

    public String getPath() {
        return data.getStringExtra(EXTRA_PATH);
    }

    public String[] getThumbnail() {
        return data.getStringArrayExtra(EXTRA_THUMBNAIL);
    }

    public long getDuration() {
        return data.getLongExtra(EXTRA_DURATION, 0);
    }
}
