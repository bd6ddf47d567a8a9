// Stand-in for the company's ad library, which no registry serves: receives the ads that
// AdManager.requestAds delivers.
package mobi.evnevik.android.fw3;

public interface AdInfoListener {

  void onAdInfoLoaded(AdInfo info);
}
