/*
 * Plain holder for one update record: the version string, the description text and the URL of the
 * install archive, each read and set through its own accessor pair.
 */
package krt.krtfp2.update;

//更新信息
public class UpdateInfo {

    private String version;

    // 更新说明
    private String updateinfo;

    // 安装包地址
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateinfo() {
        return updateinfo;
    }

    public void setUpdateinfo(String updateinfo) {
        this.updateinfo = updateinfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
