/*
 * Builds the popup view that lists found coupons under a logo, with a later button that calls the
 * dismiss action. createView must run first: it inflates the layout and stores rootView, which
 * bindCoupons reads to find the list container. bindCoupons can then be called again with new data
 * to refresh the list. Tapping a coupon row shows a copied toast and passes that coupon's code to
 * the confirm action.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.domain.model.Coupon
import com.google.android.material.progressindicator.LinearProgressIndicator

internal class CouponsFoundView(
    val context: Context,
    val logo: Drawable
) {
    /**
     * Set by createView and null until then; bindCoupons depends on it to locate the coupons
     * layout.
     */
    var rootView: View? = null
    var logoImageView: ImageView? = null
    var laterButton: Button? = null

    fun createView(
        data: PopupViewData,
        confirmAction: (String) -> Unit,
        dismissAction: () -> Unit
    ): View {
        rootView = LayoutInflater.from(context)
            .inflate(R.layout.coupons_found_list_popup_window, null)

        logoImageView = rootView?.findViewById(R.id.logo_imageView)
        val titleTextView = rootView?.findViewById<TextView>(R.id.title_textView)
        val descriptionTextView = rootView?.findViewById<TextView>(R.id.description_textView)
        laterButton = rootView?.findViewById(R.id.later_button)
        val couponListScrollView = rootView?.findViewById<ScrollView>(R.id.coupons_scrollView)
        val couponsLayout = rootView?.findViewById<ViewGroup>(R.id.coupons_layout)
        val progressBar = rootView?.findViewById<LinearProgressIndicator>(R.id.progress_bar)

        logoImageView?.setImageDrawable(logo)

        laterButton?.setOnClickListener {
            dismissAction.invoke()
        }

        bindCoupons(data, confirmAction)

        return rootView as View
    }

    /**
     * A missing COUPON_LIST entry counts as an empty list, so if rows are already shown they are
     * all cleared.
     */
    fun bindCoupons(
        data: PopupViewData,
        onConfirmAction: (String) -> Unit
    ) {

        @Suppress("UNCHECKED_CAST")
        val couponList = data.getData(
            PopupViewData.PopupViewDataType.COUPON_LIST) as List<Coupon>? ?: emptyList()

        val couponsLayout = rootView?.findViewById<ViewGroup>(R.id.coupons_layout)
        // Rebuild the list only when the number of coupons changed
        if (couponsLayout != null && couponsLayout.childCount == couponList.size) return

        // Example: with 2 rows shown and 3 coupons, all rows are removed and 3 are inflated; with
        // 3 rows and 3 coupons the early return keeps the current rows. Before createView,
        // couponsLayout is null, so rows are inflated but never added.
        couponsLayout?.removeAllViews()
        couponList.forEach { coupon ->
            val couponItemView = LayoutInflater.from(context).inflate(
                R.layout.coupon_item_with_copy,
                null
            )
            val couponDescriptionTextView = couponItemView
                .findViewById<TextView>(R.id.couponDescription_textView)
            val couponCodeTextView = couponItemView
                .findViewById<TextView>(R.id.couponCode_textView)
            couponDescriptionTextView.text = coupon.description
            couponCodeTextView.text = coupon.code
            couponItemView.setOnClickListener {
                copyCoupon(coupon, couponItemView, onConfirmAction)
            }
            couponsLayout?.addView(couponItemView)
        }
    }

    companion object {

        /**
         * Shows the toast using the row view's context, then hands the coupon code to the confirm
         * action passed in through createView.
         */
        private fun copyCoupon(
            coupon: Coupon,
            couponItemView: View,
            onConfirmAction: (String) -> Unit
        ) {
            showCopiedToast(coupon.code, couponItemView.context)
            onConfirmAction.invoke(coupon.code)
        }
    }
}
