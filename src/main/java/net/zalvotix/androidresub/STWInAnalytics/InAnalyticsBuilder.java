/*
 * Collects an ordered list of backend types with no duplicates. build() turns each type into its
 * backend object using the stored context and hands the list to a new InAnalytics. The order in
 * which types are added becomes the index order that InAnalytics.setEnable relies on.
 */
package net.zalvotix.androidresub.STWInAnalytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class InAnalyticsBuilder {
    private List<InAnalyticsType> inAnalyticsTypes;
    Context builderContext;

    public InAnalyticsBuilder(Context builderContext) {
        this.builderContext = builderContext;
        inAnalyticsTypes = new ArrayList<>();
    }

    public InAnalyticsBuilder addAnalytics(InAnalyticsType type)
    {
        // Adding the same type twice still yields one backend, and it keeps the position of its
        // first add.
        if (!inAnalyticsTypes.contains(type)) {
            inAnalyticsTypes.add(type);
        }
        return this;
    }

    public InAnalytics build()
    {
        List<InAnalyticsBase> inAnalyticsBases = new ArrayList<>();
        for (InAnalyticsType type : inAnalyticsTypes)
        {
            // A type with no case here adds no backend, which would shift the positions of the
            // backends after it.
            switch (type)
            {
                case Facebook:
                    inAnalyticsBases.add(new InAnalyticsFB(builderContext));
                    break;
                case Kochava:
                    inAnalyticsBases.add(new InAnalyticsKochava(builderContext));
                    break;
            }
        }
        return new InAnalytics(inAnalyticsBases);
    }
}
