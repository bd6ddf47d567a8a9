// Stand-in for the company's ad library, which no registry serves: one ad of an AdInfo.
package mobi.evnevik.android.fw3;

public class Ad {

  private final boolean enabled;
  private final String  content;

  public Ad(boolean enabled, String content) {
    this.enabled = enabled;
    this.content = content;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getContent() {
    return content;
  }
}
