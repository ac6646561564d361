/*
 * Plain holder for a name, a code and a url, all three mutable.
 */
package com.melvadex.wz.union.module.home

class HomeIndicatorModel(var name: String, var code: String, var url: String)
