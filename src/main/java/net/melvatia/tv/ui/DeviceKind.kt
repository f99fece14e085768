package net.melvatia.tv.ui

/** UI/input profile for TV vs phone/tablet. */
enum class DeviceKind {
  /**
   * Resolved by DeviceProfile.kind, which checks TV, then tablet, then phone.
   */
  PHONE,
  TABLET,
  TV,
}
