// Stands in for the kotlin-android-extensions synthetic accessors of layout cloud_frag_playback.
package kotlinx.android.synthetic.main.cloud_frag_playback

import com.selnevik.w120plus.R

/**
 * Like every other accessor in this file except cloud_current_time, this throws at view!! once the
 * fragment has no view, and at the final !! if the id is missing. The plug-in gives null in both
 * cases and fails only where the null is used. This stub also runs findViewById on each read,
 * while the plug-in caches views per fragment.
 */
val android.support.v4.app.Fragment.cloud_alarm_history_play_rlt: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.cloud_alarm_history_play_rlt)!!

val android.support.v4.app.Fragment.cloud_history_play_sv: android.view.SurfaceView
    get() = view!!.findViewById<android.view.SurfaceView>(R.id.cloud_history_play_sv)!!

val android.support.v4.app.Fragment.ivCloudVideoThumbnail: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.ivCloudVideoThumbnail)!!

val android.support.v4.app.Fragment.cloud_alarm_play: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.cloud_alarm_play)!!

val android.support.v4.app.Fragment.cloud_history_play_pb: android.widget.ProgressBar
    get() = view!!.findViewById<android.widget.ProgressBar>(R.id.cloud_history_play_pb)!!

val android.support.v4.app.Fragment.cloud_progress: android.widget.ProgressBar
    get() = view!!.findViewById<android.widget.ProgressBar>(R.id.cloud_progress)!!

val android.support.v4.app.Fragment.cloud_video_buttom: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.cloud_video_buttom)!!

// null once the page's view is gone, as the plug-in gives it: PlaybackFragment's handler tests for that
val android.support.v4.app.Fragment.cloud_current_time
    get() = kotlinx.android.synthetic.FragmentViews.find<android.widget.TextView>(this, R.id.cloud_current_time)

val android.support.v4.app.Fragment.cloud_seekbar: android.widget.SeekBar
    get() = view!!.findViewById<android.widget.SeekBar>(R.id.cloud_seekbar)!!

val android.support.v4.app.Fragment.cloud_max_time: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.cloud_max_time)!!

val android.support.v4.app.Fragment.ivSelnevikEnlarge: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.ivSelnevikEnlarge)!!

val android.support.v4.app.Fragment.ivSelnevikNarrow: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.ivSelnevikNarrow)!!

val android.support.v4.app.Fragment.ivSelnevikRefresh: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.ivSelnevikRefresh)!!

val android.support.v4.app.Fragment.rlAlarmVideoInfo: android.widget.RelativeLayout
    get() = view!!.findViewById<android.widget.RelativeLayout>(R.id.rlAlarmVideoInfo)!!

val android.support.v4.app.Fragment.tvAlarmVideoName: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvAlarmVideoName)!!

val android.support.v4.app.Fragment.tvAlarmVideoTime: android.widget.TextView
    get() = view!!.findViewById<android.widget.TextView>(R.id.tvAlarmVideoTime)!!

val android.support.v4.app.Fragment.ivTelephone: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.ivTelephone)!!

val android.support.v4.app.Fragment.cloud_snq: android.widget.ImageView
    get() = view!!.findViewById<android.widget.ImageView>(R.id.cloud_snq)!!

val android.support.v4.app.Fragment.cloud_set_llt: android.widget.LinearLayout
    get() = view!!.findViewById<android.widget.LinearLayout>(R.id.cloud_set_llt)!!

val android.support.v4.app.Fragment.cloud_msg_v0: android.view.View
    get() = view!!.findViewById<android.view.View>(R.id.cloud_msg_v0)!!

val android.support.v4.app.Fragment.cloud_msg_lv: android.support.v7.widget.RecyclerView
    get() = view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.cloud_msg_lv)!!

val android.support.v4.app.Fragment.cloud_msg_ed: android.widget.EditText
    get() = view!!.findViewById<android.widget.EditText>(R.id.cloud_msg_ed)!!

val android.support.v4.app.Fragment.send_btn: android.widget.Button
    get() = view!!.findViewById<android.widget.Button>(R.id.send_btn)!!
