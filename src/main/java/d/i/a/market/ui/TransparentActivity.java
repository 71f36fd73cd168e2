/*
 * An activity base with no enter or exit animation whose content is a full-screen frame that
 * finishes the activity when tapped. Subclasses add their own views in setupContent.
 */
package d.i.a.market.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class TransparentActivity extends BaseThemedActivity {
    public abstract void setupContent();

    @Override
    public void finish() {
        super.finish();
        // Zero animations after finish suppress the exit transition. The same call before
        // super.onCreate suppresses the entry transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // Called after super.onCreate but still before setContentView, which this request must
        // precede.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams fillParentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(fillParentLayoutParams);
        // Only taps that reach the frame close the activity; taps that child views consume do not.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.setContentView(frameLayout);
        // setupContent runs last, so the frame is already the content view when the subclass adds
        // to it.
        setupContent();
    }
}
