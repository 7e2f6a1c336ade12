/*
 * Checked, message-free exception marking failed settings or banner loads.
 */
package com.ixnoza.loveglobe.menu.ads;

class BannerLoadException extends Exception {

}
