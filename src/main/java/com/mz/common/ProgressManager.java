/*
 * Keeps one lazily created ProgressManager that adds a centered ProgressBar to a RelativeLayout
 * and then shows or hides it. create must run first. show and hide act only while the bar's parent
 * is the layout that create recorded.
 */
package com.mz.common;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressManager {

    private static ProgressManager instance;
    private ProgressBar pr = null;
    private RelativeLayout root;

    public static ProgressManager getInstance() {
        if(instance == null ) {
            instance = new ProgressManager();
        }
        return instance;
    }

    public void create( Context c, RelativeLayout rootLayout ) {
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);

        pr = new ProgressBar( c );
        pr.setLayoutParams( p );

        // Each call builds a fresh bar with no parent, so the check passes and the bar is added;
        // root records the layout that show and hide check against.
        if(this.pr != null && this.pr.getParent() != rootLayout){
            rootLayout.addView( pr );
            this.root = rootLayout;
        }

    }

    public void destroy(Context c, RelativeLayout rootLayout) {
        if(this.pr != null && this.pr.getParent() == rootLayout){
            // root is not cleared, so after removal the parent no longer matches and show and hide
            // do nothing.
            rootLayout.removeView( this.pr );
        }
    }

    public void show() {
        if(this.pr != null && this.pr.getParent() == this.root){
            // Only a GONE or INVISIBLE bar changes; a visible bar is left as it is.
            if(this.pr.getVisibility() == View.GONE || this.pr.getVisibility() ==  View.INVISIBLE){
                this.pr.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hide() {
        if(this.pr != null && this.pr.getParent() == this.root){
            if(this.pr.getVisibility() ==  View.VISIBLE){
                this.pr.setVisibility( View.GONE);
            }
        }
    }

}
