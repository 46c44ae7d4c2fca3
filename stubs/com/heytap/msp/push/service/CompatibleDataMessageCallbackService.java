// Stand-in for HeyTap (OPPO) push's CompatibleDataMessageCallbackService: the same started service as DataMessageCallbackService (intent extra "content" handed to processMessage).
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
