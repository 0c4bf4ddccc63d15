/*
 * Builds JSON payloads from chat sessions and messages and opens a web module through WebHelper
 * with them. enterCoco looks up the module record on a background pool, then either launches with
 * session and user-role data or shows a blocking dialog. createTask and createBOETask show a
 * loading state, resolve the original sid, and hand messages to messageTransform. messageTransform
 * collects image entries, starts downloads through downFile and listens on RxFileBus until every
 * image has a local URI, then delivers the serialized payload to the callback. getSessionType and
 * getSessionName fill the session fields of both payloads.
 */
package com.drarezo.coco

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.text.TextUtils

import com.google.gson.Gson
import com.drarezo.base.BaseActivity
import com.drarezo.im.api.MIMClient
import com.drarezo.im.api.manager.FileManager
import com.drarezo.im.api.manager.MessageManager
import com.drarezo.im.api.manager.SessionManager
import com.drarezo.im.api.manager.SidManager
import com.drarezo.im.api.model.IMMessage
import com.drarezo.im.api.model.Member
import com.drarezo.im.api.type.MessageType
import com.drarezo.im.api.type.SidType
import com.drarezo.im.api.utils.ImMessageFileHelper
import com.drarezo.im.model.IMElementFile
import com.drarezo.imfile.FileSDK
import com.drarezo.imfile.RxFileBus
import com.drarezo.imfile.api.IMFileEvent
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.BuildConfigHelper
import com.drarezo.util.FileProvider7
import com.branoro.commonui.CommonApplication
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.fragment.McDialogFragment
import com.branoro.map.sdk.database.dao.ModuleDao
import com.branoro.utils.AppUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

import org.json.JSONObject

fun isCocoEnable():Boolean{
    // An empty identifier returns false even when the build flag is on.
    return BuildConfigHelper.fCoco() && getCocoIdentifier().isNotEmpty()
}
fun getCocoIdentifier():String{
    return BuildConfigHelper.cocoIdentifier()
}

fun enterCoco(activity: Activity, sessionId: String,member: Member?, name: String) {
    // The DAO lookup runs on AppUtil.appPool and the result is observed on the main thread; under
    // RxJava 2 a null returned from map becomes an error, so a missing module record reaches the
    // dialog branch just as a thrown exception does.
    Observable.just(getCocoIdentifier())
            .map { identifier -> ModuleDao.getInstance(CommonApplication.getApp()).queryForIdentifier(identifier) }
            .subscribeOn(AppUtil.appPool())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                //进入coco
                val json = JSONObject().apply {
                    // Here the top-level "name" is the caller's argument, and "store" carries the
                    // session fields plus a nested roleData object.
                    put("name",name)
                    put("store",JSONObject().apply {
                        put("sessionId",sessionId)
                        put("sessionType", getSessionType(sessionId))
                        put("sessionName", getSessionName(sessionId))
                        // The task type is fixed to Space for this entry point, whatever the
                        // caller is doing.
                        put("taskType", TaskType.Space.toString())

                        var roleData=JSONObject().apply {
                            put("empId",MucSdk.empId())
                            put("uid",MucSdk.uid())
                            var userInfo=MucSdk.curUserInfo()
                            if(userInfo!=null){
                                put("name", userInfo.name)
                                // Only the first department's path is sent, and deptName is left
                                // out when the list is null or empty.
                                if(userInfo.userDeptInfoList!=null&&userInfo.userDeptInfoList.size>=1){
                                    put("deptName",userInfo.userDeptInfoList[0].deptNamePath)
                                }
                                put("photo",userInfo.headPhoto)
                            }
                            var role=""
                            // Role codes "1", "2" and "3" map to owner, manager and member; a null
                            // member or any other code leaves role as an empty string, so the key
                            // is still written.
                            when(member?.role){
                                "1"->{ role="owner" }
                                "2"-> { role="manager" }
                                "3"-> { role="member" }
                            }
                            put("role",role)
                        }
                        put("roleData",roleData)
                    })
                }
                WebHelper.intent(activity)
                        .from(From.MAIN)
                        .extra(json)
                        .identifier(getCocoIdentifier())
                        .start()
            }, {
                // 显示一个dialog,点击后隐藏
                var dialog = McDialogFragment.newInstance(AlertDialog.Builder(activity)
                        .setMessage(com.drarezo.egxt.R.string.module_is_ban)
                        .setCancelable(false)
                        .setPositiveButton(com.branoro.wrap.R.string.ok, null)
                        .create())
                // Callers must pass a FragmentActivity, because the dialog is shown through its
                // supportFragmentManager.
                dialog.show((activity as FragmentActivity).supportFragmentManager)
        })
}

//创建任务
fun createTask(activity: BaseActivity<Any>,sessionId: String,message: IMMessage?,taskType: TaskType){
    // hideTipsDialog runs only inside the callback, so the loading state stays up until
    // messageTransform has resolved every image.
    activity.showLoading(false)
    // The payload uses the original sid, so sessionName and sessionType are looked up for that sid
    // rather than for the sessionId passed in.
    var originalSid = SidManager.get().getOriginalSid(sessionId)
    messageTransform(activity,originalSid,message,taskType){
        activity.hideTipsDialog()
        WebHelper.intent(activity)
                .from(From.MAIN)
                .identifier(getCocoIdentifier())
                .extra(it)
                .start()
    }
}

/**
 * Same flow as createTask, but launches the module named by the identifier argument instead of the
 * configured one.
 */
fun createBOETask(activity: BaseActivity<Any>,sessionId: String,identifier:String,message: IMMessage?,taskType: TaskType){
    activity.showLoading(false)
    var originalSid = SidManager.get().getOriginalSid(sessionId)
    messageTransform(activity,originalSid,message,taskType){
        activity.hideTipsDialog()
        WebHelper.intent(activity)
                .from(From.MAIN)
                .identifier(identifier)
                .extra(it)
                .start()
    }
}

fun messageTransform(activity: BaseActivity<Any>,sessionId:String,imMessage: IMMessage?,taskType: TaskType,callback: (String) -> Unit) {
    // A null message is wrapped as is; it matches no subtype branch, so the payload ends up with
    // an empty messages list.
    val list = arrayListOf<IMMessage?>(imMessage)
    messageTransform(activity,sessionId,list,taskType,callback)
}



fun messageTransform(activity: BaseActivity<Any>,sessionId:String,imMessages: List<IMMessage?>?,taskType: TaskType,callback: (String) -> Unit){

    //需要处理的图片
    val imgTagList = arrayListOf<HashMap<String,Any?>>()
    //(图片)
    val imageLabel = activity.getString(com.drarezo.egxt.R.string.message_session_type_image)
    // store={taskType,sessionId,sessionName,sessionType,messages,content}
    val resultM = HashMap<String,Any?>().apply {
        put("name","edit")
        put("extra","")
        put("store", HashMap<String,Any?>().apply {
            put("taskType",taskType.toString())
            put("sessionId",sessionId)
            put("sessionName",getSessionName(sessionId))
            put("sessionType", getSessionType(sessionId))
        })
    }

    val messages = arrayListOf<HashMap<*, *>>().apply {
        // The list is stored in store before it is filled; later adds still appear in the
        // serialized result because the map holds the same list.
        resultM["store"].let { (it as HashMap<String,Any?>)["messages"] = this }
    }

    if (imMessages != null && imMessages.isNotEmpty()) {
        val iterator = imMessages.iterator()
        while (iterator.hasNext()) {
            val imMessage = iterator.next()
            // Each handled subtype overwrites store's content, so with several messages content
            // reflects only the last rich-text, text or image one; other subtypes add nothing.
            if (imMessage?.messageSubType == MessageType.SubType.MESSAGE_CHAT_RICHTEXT) { //富文本
                val elementContents = imMessage.elementContents
                val contents = arrayListOf<HashMap<*,*>>()
                var content = ""
                // Example: a text element "hi" then an image gives content "hi\r\n" + imageLabel +
                // "\r\n" and two parts; elements of any other type add an empty part map.
                for (element in elementContents) {
                    val part = HashMap<String,Any?>()
                    if (TextUtils.equals(element.type, "image")) {
                        part.put("type","image")
                        part.put("taskId",element.taskId)
                        part.put("bucketId",element.bucketId)
                        part.put("fileKey",element.fileKey)
                        // filePath starts as the fileKey, or the taskId when fileKey is empty; the
                        // loop below tests this value with isOk and later replaces it with a
                        // content URI.
                        part.put("filePath",if(TextUtils.isEmpty(element.fileKey))element.taskId else element.fileKey)
                        content += imageLabel + "\r\n"
                        // The same part map sits in both contents and imgTagList, so resolving its
                        // filePath later also updates the rich-text data.
                        imgTagList.add(part)
                    } else if (TextUtils.equals(element.type, "text")) {
                        part.put("type","text")
                        part.put("content",element.text)
                        content += element.text + "\r\n"
                    }
                    contents.add(part)
                }
                resultM["store"].let { (it as HashMap<String,Any?>)["content"] = content }

                messages.add(HashMap<String,Any?>().apply{
                    put("type","richText")
                    put("data",contents)
                    put("timestamp",imMessage.timestamp)
                    put("fromName",imMessage.fName)
                })

            } else if (imMessage?.messageSubType == MessageType.SubType.MESSAGE_CHAT_COMMON) {//文本
                resultM["store"].let { (it as HashMap<String,Any?>)["content"] = imMessage.body }
                messages.add(HashMap<String,Any?>().apply{
                    put("type","text")
                    put("content",imMessage.body)
                    put("timestamp",imMessage.timestamp)
                    put("fromName",imMessage.fName)
                })
            } else if (imMessage?.messageSubType == MessageType.SubType.MESSAGE_CHAT_IMAGE) { //图片
                resultM["store"].let { (it as HashMap<String,Any?>)["content"] = imageLabel }
                // The image body is parsed as IMElementFile JSON, and the resulting map is shared
                // by messages and imgTagList.
                val imMessageFile = Gson().fromJson(imMessage.body, IMElementFile::class.java)
                var image = HashMap<String,Any?>().apply {
                    put("type","image")
                    put("fileKey",imMessageFile?.fileKey)
                    put("taskId",imMessageFile?.taskId)
                    put("bucketId",imMessageFile?.bucketId)
                    put("filePath",if(TextUtils.isEmpty(imMessageFile?.fileKey))imMessageFile?.taskId else imMessageFile?.fileKey)
                    put("timestamp",imMessage.timestamp)
                    put("fromName",imMessage.fName)
                }

                messages.add(image)
                imgTagList.add(image)
            }
        }

        // taskNum counts resolved images across both the pre-check loop and bus events; hasTask
        // records whether any download was started.
        var taskNum =0
        var hasTask =false
        //开始下载图片
        if(imgTagList.size>0) {
            // The subscription is made before the download loop below starts any download, and
            // bindToLifecycle ties it to the activity's lifecycle.
            RxFileBus.getDefault().toObservable(IMFileEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.bindToLifecycle())
                    .subscribe {
                        val request = it.request
                        // The tag is compared with each entry's taskId or fileKey; downFile tags
                        // V5 downloads with the fileKey.
                        val tag = request.tag.toString()
                        if (it.state == IMFileEvent.STATE.DONE) {
                            imgTagList.forEach {
                                if (TextUtils.equals(it.get("taskId")?.toString(),tag) ||TextUtils.equals( it.get("fileKey")?.toString(),tag)) {
                                    // The local file is located from the tag and exposed to the
                                    // web module as a FileProvider7 content URI.
                                    it.put("filePath",FileProvider7.getUriForFile(activity, File(ImMessageFileHelper.filePath(tag))).toString())
                                    taskNum = taskNum + 1
                                    // taskNum counts images already in place and finished or failed
                                    // downloads, so this is true exactly when taskNum equals
                                    // imgTagList.size. The callback then fires once, with every image
                                    // entry resolved. An event whose tag matches several entries
                                    // counts once per match.
                                    if (taskNum - 1 == imgTagList.size - 1) {
                                        callback(Gson().toJson(resultM))
                                    }
                                }
                            }
                        } else if (it.state == IMFileEvent.STATE.ERROR) {
                            imgTagList.forEach {
                                if (TextUtils.equals(it.get("taskId")?.toString(),tag) ||TextUtils.equals( it.get("fileKey")?.toString(),tag)) {
                                    // ERROR is handled like DONE: the entry gets the same
                                    // local-path URI and counts as finished, so a failed download
                                    // does not hold back the callback.
                                    it.put("filePath",FileProvider7.getUriForFile(activity, File(ImMessageFileHelper.filePath(tag))).toString())
                                    taskNum = taskNum + 1
                                    if (taskNum - 1 == imgTagList.size - 1) {
                                        callback(Gson().toJson(resultM))
                                    }
                                }
                            }
                        }else if(it.state == IMFileEvent.STATE.PROCESS){

                        }else if(it.state == IMFileEvent.STATE.PRE){

                        }
                    }
            // Example: with three images of which one is already local, taskNum is 1 after this
            // loop and the callback waits for two DONE or ERROR events.
            for (item in imgTagList) {
                val fileKey = item["filePath"]
                if(!ImMessageFileHelper.isOk(fileKey.toString())){
                    downFile(item)
                    hasTask=true
                }else{
                    item["filePath"]=FileProvider7.getUriForFile(activity, File(ImMessageFileHelper.filePath(fileKey.toString()))).toString()
                    taskNum = taskNum + 1
                }

            }
            // When no download was started every image is already local, so the callback fires
            // synchronously here.
            if(!hasTask){
                callback(Gson().toJson(resultM))
            }
        }else{
            // With messages but no images there is nothing to wait for, so the payload is
            // delivered at once.
            callback(Gson().toJson(resultM))
        }
    }else{
        // A null or empty list yields a payload with an empty messages list and no content key.
        callback(Gson().toJson(resultM))
    }
}

/**
 * Without a fileKey, a placeholder IMMessage whose body is the taskId is saved as downloading and
 * handed to FileManager; otherwise a V5 download is started in the bucket derived from bucketId.
 */
fun downFile(image: HashMap<String, Any?>) {
    val taskId = image.get("taskId")
    val fileKey = image.get("fileKey")
    val bucketId = image.get("bucketId")

    if (fileKey == null || TextUtils.isEmpty(fileKey.toString())) {
        val imMessage = IMMessage().apply {
            body = taskId.toString()
        }
        // No scheduler is set, so this chain runs on the calling thread during subscribe, and
        // errors are only printed.
        Observable.just(imMessage)
                .map { iMessage ->
                    iMessage.msgDeliveryState = IMMessage.DeliveryState.FILE_DOWNLOADING.state
                    MessageManager.get().createOrUpdate(iMessage)
                    FileManager.get().downloadFile(iMessage, taskId.toString())
                    true
                }
                .subscribe({ }, { it.printStackTrace() })
    } else {
        // Tagging with the fileKey lets the bus handler in messageTransform match completion
        // events back to the image entry.
        FileSDK.getImFileManagerV5().downloadV5(com.drarezo.imfile.api.request.From.IM, fileKey.toString(), fileKey)
                .bucket(ImMessageFileHelper.getBucket(bucketId.toString()))
                .tag(fileKey)
                .start()
    }
}

//内容展示
fun detail(activity: Activity,imMessage: IMMessage){
    // The message body must be JSON carrying a "data" object; a non-JSON body makes the JSONObject
    // constructor throw, and a missing "data" gives null, which org.json's put treats as removing
    // "store".
    var json = JSONObject().apply {
        put("name","detail")
        put("store",JSONObject(imMessage.body).optJSONObject("data"))
    }
    WebHelper.intent(activity)
            .from(From.MAIN)
            .extra(json)
            .identifier(getCocoIdentifier())
            .start()
}

fun getSessionType(sessionId:String):String{
    var type= MIMClient.getManager(SidManager::class.java).getType(sessionId)
    // Contacts map to "personchat" and group chats to "groupchat"; any other type falls through to
    // its toString form.
    when(type){
        SidType.CONTACT->{
            return "personchat"
        }
        SidType.GROUPCHAT->{
            return "groupchat"
        }
        else->{

        }
    }
    return type.toString()
}


/**
 * Returns an empty string when the session is not found or has no name, so callers get null only
 * if the manager itself yields it.
 */
fun getSessionName(sessionId:String):String?{
    val sessionManager = MIMClient.getManager(SessionManager::class.java)
    var imSession = sessionManager.query(sessionId)
    if(imSession!=null){
        if(imSession.name!=null){
            return imSession.name
        }
    }
    return ""
}
