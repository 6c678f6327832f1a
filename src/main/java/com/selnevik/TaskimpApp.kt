/*
 * Opens a screen picked by the end of the flag: one ending in DB20CallActivity opens that activity
 * with a bundle of extras, one ending in LoginActivity opens the login screen, and any other flag
 * does nothing.
 */
package com.selnevik

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.task.TaskDistribution
import com.selnevik.activity.LoginActivity
import com.selnevik.db20.activity.DB20CallActivity

class TaskimpApp : TaskDistribution {
    override fun distribution(context: Context, flag: String, vararg objects: Any) {
        if(flag.endsWith("DB20CallActivity")){
            val intent = Intent(context, DB20CallActivity::class.java);
            // The first vararg must be a Bundle; with no arguments or another type, the index or
            // cast throws.
            intent.putExtras(  objects[0] as Bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent);
        }else if(flag.endsWith("LoginActivity")){
            val intent = Intent(context, LoginActivity::class.java);
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent);
        }
    }
}
