/*
 * Gathers the text of Viewable, NotViewable and ViewUndetermined elements inside the given XML
 * element into three public lists, keeping only texts that UrlUtils accepts as URLs. merge
 * combines another instance's lists into this one.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VastViewability {

  public List<String> viewable;
  public List<String> notViewable;
  public List<String> viewUndetermined;

  public VastViewability(Element element) {
    viewable = new ArrayList<String>();
    notViewable = new ArrayList<String>();
    viewUndetermined = new ArrayList<String>();

    collectTexts(element, "Viewable", viewable);
    collectTexts(element, "NotViewable", notViewable);
    collectTexts(element, "ViewUndetermined", viewUndetermined);
  }

  private void collectTexts(Element element, String tagName, List<String> texts) {
    // getElementsByTagName matches descendants at any depth, not only direct children.
    NodeList nodes = element.getElementsByTagName(tagName);
    for (int i = 0; i < nodes.getLength(); i++) {
      String url = nodes.item(i).getTextContent();
      if (!UrlUtils.isValidUrl(url)) {
        continue;
      }
      texts.add(url);
    }
  }

  /**
   * Changes this instance, replacing each list with the result of Utils.mergeLists, and returns it
   * so that calls can be chained.
   */
  public VastViewability merge(VastViewability other) {
    Utils utils = new Utils();
    this.viewable = utils.mergeLists(this.viewable, other.viewable);
    this.notViewable = utils.mergeLists(this.notViewable, other.notViewable);
    this.viewUndetermined = utils.mergeLists(this.viewUndetermined, other.viewUndetermined);

    return this;
  }
}
