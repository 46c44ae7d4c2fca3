// Stand-in for Huawei HMF's OnCompleteListener: told when a task ends.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
