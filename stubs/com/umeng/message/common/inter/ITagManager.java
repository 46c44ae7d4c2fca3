// Stand-in for Umeng push's ITagManager: holds the result type of a tag call.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
    }
}
