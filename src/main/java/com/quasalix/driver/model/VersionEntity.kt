/*
 * Describes an app release: version numbers, build time, download link, change log and a nested
 * configuration; forceUpdate defaults to false.
 */
package com.quasalix.driver.model

/**
 * 版本实体类
 */
class VersionEntity {
    var id: Int = 0
    var type: Int = 0
    var major: Int = 0
    var minor: Int = 0
    var revision: Int = 0
    var versionCode: Int = 0
    var buildDate: Long = 0
    var link: String? = null
    var changeLog: String? = null
    var appConfig: AppConfigEntity? = null
    var forceUpdate: Boolean = false

    /**
     * Configuration switches delivered together with a release.
     */
    class AppConfigEntity {
        var cashBackEnabled: Boolean = false
        var fujisongCarType: Int = 0
    }
}
