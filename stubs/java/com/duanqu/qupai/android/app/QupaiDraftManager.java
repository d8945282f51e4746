// Stand-in for the Qupai video SDK (com.duanqu.qupai): QupaiDraftManager deletes the editor's
// draft file, named by the result Intent's String extra "draft" (nothing happens without it).
package com.duanqu.qupai.android.app;

import android.content.Intent;

import java.io.File;

public class QupaiDraftManager {

    public static final String EXTRA_DRAFT = "draft";

    public void deleteDraft(Intent data) {
        String draft = data.getStringExtra(EXTRA_DRAFT);
        if (draft != null) {
            new File(draft).delete();
        }
    }
}
