/*
 * Handles data messages from the compatible SDK callback service like the other message service:
 * base handling first, then the content is logged.
 */
package com.calsavik.pushlibrary.channel.oppo

import android.content.Context
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService

class OppoPushThroughtMessageService : CompatibleDataMessageCallbackService() {
    override fun processMessage(context: Context?, dataMessage: DataMessage?) {
        super.processMessage(context, dataMessage)
        OppoLogger.log(context, dataMessage?.content)
    }
}
