/*
 * Runs CalDAV discovery for the default account and stores the collection path that CalDAVHelper
 * needs. It requests /.well-known/caldav, follows the path of the last entry returned, and does
 * the same once more. It then keeps the second entry of the final listing as the base CalDAV path
 * and triggers a calendar refresh. A blank server URL is only logged, and any other failure is
 * shown as a toast on the UI thread.
 */
package net.cynefen.caldav.helpers

import android.content.Context

import com.luck.picture.lib.thread.PictureThreadUtils
import com.tencent.mars.xlog.Log

import net.cynefen.ares.account.AccountManager
import net.cynefen.ares.framework.util.ToastUtil
import net.cynefen.caldav.network.ProtocolCalDAV
import net.cynefen.caldav.utils.getCalDAVHelper

class CaldavDownlaod : Runnable {

    val TAG = "CaldavService"
    var context : Context

    constructor(contexts : Context) {
        context = contexts
    }

    override fun run() {
        //获取需要请求的地址
        var account = AccountManager.getInstance(context).getDefaultAccount()
        var baseUrl = ProtocolCalDAV.getBaseUrl(account)
        if(baseUrl.isBlank()) {
            Log.e("getCaldavDownload ","没有serverMap地址")
            PictureThreadUtils.runOnUiThread { }
        }else{
            try {
                Log.d("开始请求well-known","/.well-known/caldav")
                var wellknown = ProtocolCalDAV.getInstance().getBasicPath(
                    account,
                    ProtocolCalDAV.getBaseUrl(account) +
                            "/.well-known/caldav"
                )
                // Each hop follows the path of the last entry in the previous listing, appended to
                // the account's base URL.
                Log.d("开始请求well-known",ProtocolCalDAV.getBaseUrl(account) +
                        wellknown!![wellknown!!.size-1].path)
                var check = ProtocolCalDAV.getInstance().getBasicPath(
                    account,
                    ProtocolCalDAV.getBaseUrl(account) +
                            wellknown!![wellknown!!.size-1].path
                )
                Log.d("开始请求well-known",ProtocolCalDAV.getBaseUrl(account) +
                        check!![check!!.size-1].path)
                var principal = ProtocolCalDAV.getInstance().getBasicPath(
                    account,
                    ProtocolCalDAV.getBaseUrl(account) +
                            check!![check!!.size-1].path
                )

                ProtocolCalDAV.getInstance().setBaseCalDavPath(
                    ProtocolCalDAV.getBaseUrl(account) +
                            principal!![1].path)
                // The refresh must come after setBaseCalDavPath, because CalDAVHelper skips all
                // server work while the path is empty.
                context.getCalDAVHelper().refreshCalendars()
            }catch (e:Exception){
                Log.e("getCaldavDownload ",e.localizedMessage)
                PictureThreadUtils.runOnUiThread {
                    ToastUtil.showToast(context,e.localizedMessage.toString())
                }
            }
        }
    }
}
