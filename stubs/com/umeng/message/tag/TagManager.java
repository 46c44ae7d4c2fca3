// Stand-in for Umeng push's TagManager: the device's tags, kept in memory; get, add and delete answer success on the main looper.
package com.umeng.message.tag;

import android.os.Handler;
import android.os.Looper;
import com.umeng.message.common.inter.ITagManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    /**
     * Tags are kept only in memory and are lost when the process ends; the real manager stores
     * them on Umeng's server.
     */
    private final Set<String> tags = new LinkedHashSet<>();

    public void getTags(TagListCallBack callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMessage(true, new ArrayList<>(tags)));
    }

    public void addTags(TCallBack callback, String... added) {
        tags.addAll(Arrays.asList(added));
        new Handler(Looper.getMainLooper()).post(() -> callback.onMessage(true, new ITagManager.Result()));
    }

    public void deleteTags(TCallBack callback, String... deleted) {
        tags.removeAll(Arrays.asList(deleted));
        new Handler(Looper.getMainLooper()).post(() -> callback.onMessage(true, new ITagManager.Result()));
    }

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> tags);
    }
}
