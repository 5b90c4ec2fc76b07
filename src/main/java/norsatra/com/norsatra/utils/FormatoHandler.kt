/*
 * Provides shared UI helpers from one companion object: a date reformatter, full-screen loading,
 * ad and error dialogs, and a colored short toast. Each dialog helper configures either the Dialog
 * it is given or one it creates, sets a layout, makes the window background transparent and shows
 * it. Callers keep that Dialog so they can close it later. In every dialog path the window feature
 * is requested before setContentView. Images are loaded with Glide into views inside the dialog's
 * layout, and the toast helper recolors the platform toast view instead of inflating its own.
 */
package norsatra.com.norsatra.utils

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.felipecsl.gifimageview.library.GifImageView

import norsatra.com.norsatra.R

class FormatoHandler {
    companion object {

        /**
         * Splits on slashes and rebuilds the text as first segment, Spanish month abbreviation,
         * then third segment, joined by spaces; any segments after the third are dropped. For
         * example, "15/09/x" becomes "15 set x". Input with fewer than three segments throws an
         * index exception.
         */
        @JvmStatic
        fun formatearFecha(fecha: String) : String {

            val split = fecha.split("/")
            var mes = ""

            // Only the exact two-digit forms 01 through 12 match. "9" or any other value leaves
            // mes empty, so the result holds two adjacent spaces.
            when (split[1].toLowerCase()) {
                "01" -> mes = "ene"
                "02" -> mes = "feb"
                "03" -> mes = "mar"
                "04" -> mes = "abr"
                "05" -> mes = "may"
                "06" -> mes = "jun"
                "07" -> mes = "jul"
                "08" -> mes = "ago"
                "09" -> mes = "set"
                "10" -> mes = "oct"
                "11" -> mes = "nov"
                "12" -> mes = "dic"
            }

            return split[0] + " " + mes + " " + split[2]
        }

        /**
         * Closes the previous dialog only if it is currently showing, then always builds and shows
         * a new one. The caller must store the returned dialog and pass it back on the next call
         * so the old one gets dismissed.
         */
        fun showLoadingDialog(mLoadingDialog: Dialog?, context: Context) : Dialog {
            if (mLoadingDialog != null && mLoadingDialog.isShowing) {
                mLoadingDialog.dismiss()
            }

            val dialog = Dialog(context)
            // requestFeature must run before setContentView, or Android throws.
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_loading)
            // Non-cancelable, so back presses and outside taps do nothing and only code can close
            // it.
            dialog.setCancelable(false)

            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()

            return dialog
        }

        /**
         * Requests a window feature before setting content, so the passed dialog must not have had
         * content set yet. Each call therefore needs a fresh Dialog.
         */
        fun mostrarPublicidad(dialog: Dialog, context: Context, link: String, imagen: String) {
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_publicidad)
            dialog.setCancelable(false)

            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Here imagen is a string source for Glide, and animation is then started on the same
            // banner view.
            Glide.with(context)
                    .load(imagen)
                    .into(dialog.findViewById<GifImageView>(R.id.banner_imagen))

            dialog.findViewById<GifImageView>(R.id.banner_imagen).startAnimation()

            // Tapping the banner opens link with ACTION_VIEW in whichever app handles it; the
            // dialog stays on screen.
            dialog.findViewById<GifImageView>(R.id.banner_imagen).setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                context.startActivity(intent)
            }

            // Hides instead of dismissing, so the Dialog stays attached to its window and can be
            // shown again.
            dialog.findViewById<ImageView>(R.id.banner_cerrar).setOnClickListener {
                dialog.hide()
            }

            dialog.show()

        }

        /**
         * Follows the ad dialog's setup order, but imagen is a resource id handed to Glide and the
         * accept button dismisses the dialog. Both fonts are read from assets on every call.
         */
        fun mostrarError(dialog: Dialog, texto: String, imagen: Int, context: Context) {
            val fuenteExtraBold = Typeface.createFromAsset(context.assets, "Raleway-ExtraBold.ttf")
            val fuenteMedium = Typeface.createFromAsset(context.assets, "Raleway-Medium.ttf")

            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.error)
            dialog.setCancelable(false)

            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // The translucent status flag exists only from API 19, so older devices get just the
            // fullscreen flag set below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            dialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

            dialog.findViewById<TextView>(R.id.error_texto).text = texto
            dialog.findViewById<TextView>(R.id.error_texto).typeface = fuenteExtraBold

            Glide.with(context)
                    .load(imagen)
                    .into(dialog.findViewById<ImageView>(R.id.error_imagen))

            dialog.findViewById<Button>(R.id.error_aceptar).typeface = fuenteMedium

            dialog.findViewById<Button>(R.id.error_aceptar).setOnClickListener { dialog.dismiss() }

            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            dialog.show()
        }

        fun coloredShortToast(context: Context, message: String?, backgroundColor: Int, textColor: Int) {
            showColoredToast(context, message, backgroundColor, textColor, Toast.LENGTH_SHORT)
        }

        /**
         * Swaps in the background_toast drawable on API 16 and later, restores the original
         * padding captured beforehand, tints the background, and colors the message text.
         * backgroundColor and textColor are color resource ids resolved through ContextCompat, not
         * ARGB values.
         */
        private fun showColoredToast(context: Context, message: String?, backgroundColor: Int, textColor: Int, length: Int) {
            val toast = Toast.makeText(context, message, length)
            val view = toast.view
            val originalPaddingRect = Rect()
            // Padding is read before the background is replaced, because the new drawable would
            // otherwise dictate the text spacing.
            view.background.getPadding(originalPaddingRect)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                view.background = ContextCompat.getDrawable(context, R.drawable.background_toast)

            view.setPadding(originalPaddingRect.left, originalPaddingRect.top, originalPaddingRect.right,
                    originalPaddingRect.bottom)

            // SRC mode replaces the drawable's pixels with the solid color rather than blending
            // with them.
            view.background.setColorFilter(ContextCompat.getColor(context, backgroundColor),
                    PorterDuff.Mode.SRC)

            val textView = view.findViewById<TextView>(android.R.id.message)
            textView.setTextColor(ContextCompat.getColor(context, textColor))

            toast.show()
        }
    }
}
