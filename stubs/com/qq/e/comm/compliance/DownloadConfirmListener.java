// Stand-in for the GDT ad SDK's DownloadConfirmListener: asked before an app-download ad downloads (the stand-in's ads download nothing).
package com.qq.e.comm.compliance;

public interface DownloadConfirmListener {
}
