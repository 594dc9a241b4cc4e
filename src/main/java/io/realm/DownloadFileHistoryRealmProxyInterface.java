/*
 * Accessor contract for a download-history record. Each stored field has a realmGet$ reader and a
 * realmSet$ writer of matching type, covering abcd, the download id, lesson and section ids, file
 * name, local path, and a finished value held as an int.
 */
package io.realm;

public interface DownloadFileHistoryRealmProxyInterface {
    public String realmGet$abcd();
    public long realmGet$downloadid();
    public String realmGet$lessonid();
    public String realmGet$filename();
    public String realmGet$localurl();
    public String realmGet$sectionid();
    public int realmGet$finished();
    public void realmSet$abcd(String value);
    public void realmSet$downloadid(long value);
    public void realmSet$lessonid(String value);
    public void realmSet$filename(String value);
    public void realmSet$localurl(String value);
    public void realmSet$sectionid(String value);
    public void realmSet$finished(int value);
}
