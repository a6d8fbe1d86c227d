/*
 * Builds one-statement JavaScript strings that call methods on window.mraidbridge. Numbers and
 * booleans are concatenated as Java prints them, and string arguments are placed between single
 * quotes as given. Only setScreenSize uses the converter, to turn pixel sizes into dp.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class MraidScriptBuilder {

  private final DimensionConverter converter;

  public MraidScriptBuilder(DimensionConverter converter) {
    this.converter = converter;
  }

  /**
   * The position is always reported at x 0, y 0, and floats print with a decimal point: width 320
   * and height 50 give "window.mraidbridge.setCurrentPosition(0,0,320.0,50.0);".
   */
  public String setCurrentPosition(float width, float height) {
    return "window.mraidbridge.setCurrentPosition(" +
        0 + "," +
        0 + "," +
        width + "," +
        height + ");";
  }

  public String setDefaultPosition(float width, float height) {
    return "window.mraidbridge.setDefaultPosition(" +
        0 + "," +
        0 + "," +
        width + "," +
        height + ");";
  }

  public String setMaxSize(float width, float height) {
    return "window.mraidbridge.setMaxSize(" + width + ", " + height + ");";
  }

  public String notifyReadyEvent() {
    return "window.mraidbridge.notifyReadyEvent();";
  }

  public String setState(String state) {
    return "window.mraidbridge.setState('" + state + "');";
  }

  public String setEnv(String state, String version, String placementType, boolean viewable, boolean supportsOrientationProperties) {
    return "window.mraidbridge.setEnv(" + "'" + state + "'" + "," + "'" + version + "'" + "," + "'" + placementType + "'" + "," + (viewable ? "true" : "false") + "," + (supportsOrientationProperties ? "true" : "false") + ");";
  }

  public String setSupports(boolean sms, boolean tel, boolean calendar, boolean storePicture, boolean inlineVideo) {
    return "window.mraidbridge.setSupports(" + sms + "," + tel + "," + calendar + "," + storePicture + "," + inlineVideo + ");";
  }

  public String nativeCallComplete(String command) {
    return "window.mraidbridge.nativeCallComplete('" + command + "');";
  }

  public String setScreenSize(ScreenSize size) {
    // The screen size arrives in pixels and is sent in dp.
    return "window.mraidbridge.setScreenSize(" + converter.pxToDp(size.width) + "," + converter.pxToDp(size.height) + ");";
  }

  public String setExposure(int exposure) {
    // Only 0 to 100 inclusive is accepted; for example, 101 or -1 throws before any script is
    // built.
    if (exposure < 0 || exposure > 100) {
      throw new IllegalArgumentException("Invalid viewability value detected.");
    }
    return "window.mraidbridge.setExposure(" + exposure + ");";
  }

  public String setIsViewable(boolean isViewable) {
    return "window.mraidbridge.setIsViewable(" + (isViewable ? "true" : "false") + ");";
  }
}
