/*
 * Taximeter whose cost comes from a DefaultTaximeterCostBuilder built over this instance and the
 * given calculator; all time and distance tracking is inherited from the base class.
 */
package mobi.prironix.driver.component.taximeter.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import mobi.prironix.common.model.location.LocationPoint;
import mobi.prironix.common.model.order.CurrentCost;
import mobi.prironix.driver.component.taximeter.TaximeterCalculator;
import mobi.prironix.driver.component.taximeter.TaximeterCostBuilder;
import mobi.prironix.driver.component.taximeter.TaximeterDataProvider;
import mobi.prironix.driver.component.taximeter.builder.DefaultTaximeterCostBuilder;
import mobi.prironix.driver.model.local.order.TaximeterOptions;

class DefaultTaximeter extends AbstractTaximeter {

    private final TaximeterCostBuilder taximeterCostBuilder;

    DefaultTaximeter(
            @NonNull Context context,
            @Nullable LocationPoint startLocation,
            @NonNull TaximeterOptions options,
            @NonNull TaximeterDataProvider taximeterDataProvider,
            @NonNull TaximeterCalculator taximeterCalculator) {

        super(context, startLocation, options, taximeterDataProvider);
        // Created after super returns, so the builder gets a fully built base taximeter whose
        // timer and bus registration are already running.
        this.taximeterCostBuilder = new DefaultTaximeterCostBuilder(this, taximeterCalculator);
    }

    @Override
    @NonNull
    public CurrentCost getCurrentCost() {
        // Passes this taximeter as the current snapshot on each call.
        return taximeterCostBuilder.getCurrentCost(this);
    }
}
