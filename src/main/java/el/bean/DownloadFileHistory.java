/*
 * Realm model holding the record of one downloaded file: its name, download id, lesson and section
 * ids, a finished value, local path and abcd. The public getters and setters go through the
 * realmGet$/realmSet$ accessors, which here read and write the fields directly. A Realm-managed
 * proxy subclass overrides those accessors to work on the stored row, so callers should use the
 * getters and setters rather than the public fields. Being Serializable lets an instance travel in
 * an Intent or Bundle.
 */
package el.bean;

import io.realm.DownloadFileHistoryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class DownloadFileHistory extends RealmObject implements Serializable, DownloadFileHistoryRealmProxyInterface {
	public String filename;
	public long downloadid; // 下载id
	public String lessonid;// 课程id
	public String sectionid; // 章节id
	public int finished;
	public String localurl;
	public String abcd;

	public int getFinished() {
		return realmGet$finished();
	}

	public void setFinished(int finished) {
		realmSet$finished(finished);
	}

	public String getLocalurl() {
		return realmGet$localurl();
	}

	public void setLocalurl(String localurl) {
		realmSet$localurl(localurl);
	}

	/**
	 * The injection runs only when this object is a Realm proxy, before any field is touched, so
	 * its accessors see the managed context.
	 */
	public DownloadFileHistory() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public DownloadFileHistory(String filename, long downloadid,
			String lessonid, String sectionId, int finished, String localUrl,
			String abcd) {
		// Context injection has to come before the realmSet$ calls below, because on a proxy those
		// setters write through that context.
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
		realmSet$filename(filename);
		realmSet$downloadid(downloadid);
		realmSet$lessonid(lessonid);
		realmSet$sectionid(sectionId);
		realmSet$finished(finished);
		realmSet$localurl(localUrl);
		realmSet$abcd(abcd);
	}

	public String getFilename() {
		return realmGet$filename();
	}

	public void setFilename(String filename) {
		realmSet$filename(filename);
	}

	public long getDownloadid() {
		return realmGet$downloadid();
	}

	public void setDownloadid(long downloadid) {
		realmSet$downloadid(downloadid);
	}

	public String getLessonid() {
		return realmGet$lessonid();
	}

	public void setLessonid(String lessonid) {
		realmSet$lessonid(lessonid);
	}

	/**
	 * The SectionId getter and setter map onto the lower-case sectionid field and accessors.
	 */
	public String getSectionId() {
		return realmGet$sectionid();
	}

	public void setSectionId(String sectionId) {
		realmSet$sectionid(sectionId);
	}

	public String getAbcd() {
		return realmGet$abcd();
	}

	public void setAbcd(String abcd) {
		realmSet$abcd(abcd);
	}

	@Override
	public String realmGet$abcd() {
		return abcd;
	}

	@Override
	public long realmGet$downloadid() {
		return downloadid;
	}

	@Override
	public String realmGet$filename() {
		return filename;
	}

	@Override
	public int realmGet$finished() {
		return finished;
	}

	@Override
	public String realmGet$lessonid() {
		return lessonid;
	}

	@Override
	public String realmGet$localurl() {
		return localurl;
	}

	@Override
	public String realmGet$sectionid() {
		return sectionid;
	}

	@Override
	public void realmSet$abcd(String abcd) {
		this.abcd = abcd;
	}

	@Override
	public void realmSet$downloadid(long downloadid) {
		this.downloadid = downloadid;
	}

	@Override
	public void realmSet$filename(String filename) {
		this.filename = filename;
	}

	@Override
	public void realmSet$finished(int finished) {
		this.finished = finished;
	}

	@Override
	public void realmSet$lessonid(String lessonid) {
		this.lessonid = lessonid;
	}

	@Override
	public void realmSet$localurl(String localurl) {
		this.localurl = localurl;
	}

	@Override
	public void realmSet$sectionid(String sectionid) {
		this.sectionid = sectionid;
	}

}
