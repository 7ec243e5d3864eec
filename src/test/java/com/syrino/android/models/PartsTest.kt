/*
 * Checks small view and model parts under Robolectric, with StubRule supplying bundle and space
 * data from the stub server. Each test builds its object directly and asserts on its state. The
 * parts covered are a badge's count text, colour and click swap, a progress button's icon and
 * progress, price tiles built from bundles and a space, and the values BundleQueryOptions reports
 * after chained calls.
 */
package com.syrino.android.models

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.syrino.android.R
import com.syrino.android.contexts.MBApplication
import com.syrino.android.extensions.getColor
import com.syrino.android.models.component.generic.PriceModel
import com.syrino.android.models.component.generic.ProgressButtonModel
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.data.finance.PriceTileModel
import com.syrino.android.models.data.query.BundleQueryOptions
import com.syrino.android.models.json.data.finance.BundleThinData
import com.syrino.android.support.StubRule
import com.syrino.android.support.all
import com.syrino.android.views.ui.BadgeWithCountView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    @get:Rule
    val stub = StubRule()

    @Test
    fun badgeWithCountShowsDashAndColoursAndSwapsOnClick() {
        val badge = BadgeWithCountView(MBApplication.getContext())
        // The first visible TextView under the badge is taken as its count label.
        val count = all(badge, TextView::class.java).first()
        // Before any count is set, and again for -1 below, the label shows a dash instead of a
        // number.
        assertEquals("—", count.text)
        badge.count = 2
        assertEquals("2", count.text)
        assertEquals(getColor(R.color.color_5), count.currentTextColor)
        badge.count = 3
        // Count 3 switches the colour to color_18, and -1 keeps that colour, so the dash doesn't
        // reset it.
        assertEquals(getColor(R.color.color_18), count.currentTextColor)
        badge.count = -1
        assertEquals("—", count.text)
        assertEquals(getColor(R.color.color_18), count.currentTextColor)

        // Direct children are scanned instead of using all(), because all() skips views that
        // aren't visible, and the spinner is hidden until the first click.
        val spinner = (0 until badge.childCount).map { badge.getChildAt(it) }.first { it is ProgressBar }
        badge.performClick()
        assertEquals(View.VISIBLE, spinner.visibility)
        assertEquals(View.GONE, count.visibility)
        badge.performClick()
        assertEquals(View.GONE, spinner.visibility)
        assertEquals(View.VISIBLE, count.visibility)
    }

    @Test
    fun progressButtonKeepsItsRightIconAndProgress() {
        // setProgress(0) counts as no progress, while 40 below does.
        val model = ProgressButtonModel().setRightIconLock().setProgress(0)
        assertEquals(R.drawable.lock_fill_16, model.rightIconResId)
        assertFalse(model.hasProgress())
        model.clearRightIcon()
        assertFalse(model.hasRightIcon())
        assertTrue(model.setProgress(40).hasProgress())
    }

    @Test
    fun priceTilesLabelFreePlansAndStartPaidDualPlansAt() {
        // Bundle 0 of the stub list is the paid dual-plan case, and bundle 1 below is the free
        // one.
        val dual = BundleThinData(stub.server.bundles.getJSONObject(0))
        val tile = PriceTileModel.createFromBundle(dual)
        assertTrue(tile.showStartingAtText)
        assertEquals("$9.99", tile.amount)
        assertEquals("month", tile.planInterval)

        val free = PriceModel.createFromBundle(BundleThinData(stub.server.bundles.getJSONObject(1)), BundleThinData(stub.server.bundles.getJSONObject(1)).suggestedPlan)
        assertEquals("Free", free.priceTileModel.amount)
        assertFalse(free.priceTileModel.showStartingAtText)
        assertEquals("", free.priceTileModel.currencyCode)

        val space = PriceTileModel.createFromSpace(SpaceInfo.createFromCurrentNetwork())
        assertTrue(space.showStartingAtText)
    }

    @Test
    fun bundleQueryOptionsKeepTheLastCallAndNullForUnset() {
        val options = BundleQueryOptions()
        // A fresh options object reports network 1 and null for sort, space ids and bundle type.
        assertEquals(1L, options.networkId)
        assertNull(options.getSortValue())
        assertNull(options.getSpaceIdsValue())
        assertNull(options.getBundleTypeValue())
        // The later call of each pair wins: sort new replaces top, external replaces internal, and
        // the 7 passed to the external call becomes the network id.
        options.withSortTop().withSortNew().withInternalBundles().withExternalBundles(7)
        assertEquals("new", options.getSortValue())
        assertArrayEquals(arrayOf("external_single", "external_multiple"), options.getBundleTypeValue())
        assertEquals(7L, options.networkId)
        assertTrue(options.isExternalOnly())
    }
}
