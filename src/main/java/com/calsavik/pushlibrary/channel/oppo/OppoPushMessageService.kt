/*
 * Receives OPPO data messages. It runs the base SDK handling first and then logs the content; a
 * null message is logged as the text "null".
 */
package com.calsavik.pushlibrary.channel.oppo

import android.content.Context
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

class OppoPushMessageService : DataMessageCallbackService() {

    override fun processMessage(context: Context?, dataMessage: DataMessage?) {
        super.processMessage(context, dataMessage)
        OppoLogger.log(context, dataMessage?.content)
    }

}
