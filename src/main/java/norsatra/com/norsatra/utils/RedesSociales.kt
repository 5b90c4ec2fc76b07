/*
 * Opens social apps and share sheets through Android intents, each function taking the Context
 * that launches the activity. The profile helpers take the last path segment of a page address as
 * the account name. They try the native app first and fall back to the browser when it is missing.
 * The share helpers send plain text, a title and a URL on two lines, either through the system
 * chooser or to one named package. appInstalledOrNot backs the WhatsApp check by asking
 * PackageManager for the package.
 */
package norsatra.com.norsatra.utils

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.telephony.PhoneNumberUtils
import android.widget.Toast

class RedesSociales {

    companion object {

        /**
         * Opens a WhatsApp conversation directly by component name and passes the number as a jid
         * extra. The first 13 characters of numero are dropped, separators are stripped, and the
         * WhatsApp suffix is appended. Separate toasts distinguish a missing app from any
         * exception thrown while building or starting the intent.
         */
        @JvmStatic
        fun whatsapp(context: Context, numero: String) {
            val installed = RedesSociales.appInstalledOrNot(context, "com.whatsapp")
            if (installed) {
                try {
                    val sendIntent = Intent("android.intent.action.MAIN")
                    sendIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
                    val numeroSinPrefijo = numero.substring(13, numero.length)
                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(numeroSinPrefijo) + "@s.whatsapp.net")
                    context.startActivity(sendIntent)
                } catch (e: Exception) {
                    Toast.makeText(context, "Este programa no utiliza Whatsapp", Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(context, "No tienes Whatsapp instalado", Toast.LENGTH_LONG).show()
            }
        }

        /**
         * getPackageInfo throws when the Facebook app is absent, and that exception routes to the
         * web page. The same last segment is the page id in both cases, so a trailing slash in
         * pagina yields an empty id.
         */
        fun facebook(context: Context, pagina: String) {
            val spliteo = pagina.split("/")
            val userId = spliteo.last()
            try {
                //Intentamos abrir la aplicación de Facebook
                context.packageManager.getPackageInfo("com.facebook.katana", 0)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/$userId"))
                context.startActivity(intent)
            } catch (e: Exception) {
                //Si no tenemos la aplicación de Facebook, abrimos la URL en el navegador web
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/$userId"))
                context.startActivity(intent)
            }
        }

        /**
         * Pinning the intent to the Instagram package makes startActivity throw when the app is
         * absent. The fallback then opens the full original pagina, not a rebuilt address.
         */
        fun instagram(context: Context, pagina: String) {
            val spliteo = pagina.split("/")
            val userId = spliteo.last()

            val uri = Uri.parse("http://instagram.com/_u/$userId")
            val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
            instagramIntent.setPackage("com.instagram.android")

            try {
                context.startActivity(instagramIntent)
            } catch (anfe: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pagina)))
            }
        }

        /**
         * Chooses the intent before launching: the app URI with the screen name when the Twitter
         * package is found, otherwise the original page. Only the package lookup sits inside the
         * try.
         */
        fun twitter(context: Context, pagina: String) {
            val spliteo = pagina.split("/")
            val userId = spliteo.last()

            var intent : Intent

            try {
                context.packageManager.getPackageInfo("com.twitter.android", 0)
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=$userId"))
            } catch (e : Exception) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(pagina))
            }

            context.startActivity(intent)
        }

        /**
         * pagina is the single recipient address. Subject and body are empty, and the rfc822 type
         * narrows the chooser to apps that handle that type.
         */
        fun mail(context: Context, pagina: String) {
            val email = Intent(Intent.ACTION_SEND)
            email.putExtra(Intent.EXTRA_EMAIL, arrayOf(pagina))
            email.putExtra(Intent.EXTRA_SUBJECT, "")
            email.putExtra(Intent.EXTRA_TEXT, "")
            email.type = "message/rfc822"
            context.startActivity(Intent.createChooser(email, "Seleccione la aplicación..."))
        }

        /**
         * The subject is a fixed string, and the body is the title and the URL on separate lines.
         */
        fun compartirRedesSociales(context: Context, tituloArticulo: String, urlArticulo: String) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "NorsaTra 99.5")
        
            val shareMessage = "$tituloArticulo\n$urlArticulo"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            context.startActivity(Intent.createChooser(shareIntent, "Elige la aplicación para compartir"))
        }

        /**
         * Sends the same two-line body only to packageName. If no activity there accepts it, a
         * toast names redSocial instead of falling back to a chooser.
         */
        fun compartirRedesSocialesIndividuales(context: Context, titulo: String, url: String, packageName: String, redSocial: String) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.setPackage(packageName)

            val shareBody = "$titulo\n$url"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)

            try {
                context.startActivity(shareIntent)
            } catch (ex: android.content.ActivityNotFoundException) {
                Toast.makeText(context, "No tienes instalado $redSocial", Toast.LENGTH_LONG).show()
            }
        }

        /**
         * The flag only changes how much package info is returned; installation is judged solely
         * by whether NameNotFoundException is thrown.
         */
        private fun appInstalledOrNot(context: Context, packageName: String): Boolean {
            val pm = context.packageManager
            var app_installed: Boolean

            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                app_installed = true
            } catch (e: PackageManager.NameNotFoundException) {
                app_installed = false
            }

            return app_installed
        }
    }
}
