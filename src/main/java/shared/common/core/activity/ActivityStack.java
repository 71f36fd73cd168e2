package shared.common.core.activity;

import java.util.ArrayList;
import java.util.List;

import app.activity.BaseActivity;

/**
 * The screens that are alive, in the order they were created.
 */
public class ActivityStack {
    /**
     * Created eagerly with the class; every caller shares this one list.
     */
    private static final ActivityStack INSTANCE = new ActivityStack();

    public final List<BaseActivity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }
}
