/*
 * Defines the app's navigation destinations as singleton objects under one sealed class. The
 * by-app-id destination also builds a path with an optional country query.
 */
package com.fenlatix.kas.ui.navigation

sealed class Screen {
    /** 导航路由：对象名 */
    val route: String get() = javaClass.simpleName

    /**
     * Each object's route is its simple class name, so Account gives "Account", and renaming an
     * object changes its route.
     */
    object Account : Screen()
    object Download : Screen()
    object Search : Screen()
    object AddAccount : Screen()
    object AccountDetail : Screen()
    object ProductDetail : Screen()
    object VersionList : Screen()
    
    /**
     * 根据App ID打开商品详情页面的路由
     * 
     * @param appId App ID
     * @param countryCode 国家代码（可选，用于根据APP ID获取详情时指定国家）
     * @return 构建好的路由字符串
     */
    object ProductDetailByAppId : Screen() {
        /**
         * buildRoute("123", "us") gives "product_detail_by_app_id/123?countryCode=us", while a
         * null country gives "product_detail_by_app_id/123". A non-null empty country still adds
         * the query key.
         */
        fun buildRoute(appId: String, countryCode: String? = null): String {
            return if (countryCode != null) {
                "product_detail_by_app_id/$appId?countryCode=$countryCode"
            } else {
                "product_detail_by_app_id/$appId"
            }
        }
    }
    
    /**
     * 购买结果页面
     */
    object PurchaseResult : Screen()
    
    object Setting : Screen()
    
    /**
     * 应用包详情页面
     */
    object PackageDetail : Screen()
}
