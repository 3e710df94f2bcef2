// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.route.MassTransitRouteResult): a result type of
// OnGetRoutePlanResultListener; only driving routes are searched here.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
}
