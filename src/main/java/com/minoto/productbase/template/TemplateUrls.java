/*
 * Builds local file paths and a remote thumbnail address for templates. Local paths start from the
 * base path of a new OptionsLoader for the given product type and are joined by PathUtils.
 * Per-item paths add the item's design size, a data folder and an index key from TemplateUtils.
 */
package com.minoto.productbase.template;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.utils.PathUtils;
import com.minoto.productbase.model.options.OptionsLoader;

/**
 * 模板动态路径
 */
public class TemplateUrls {

	/**
	 * 模板索引文件，默认路径
	 */
	public String getListFilePath(final ProductType productType, String basePath) {
		return PathUtils.join(new String[]{
				new OptionsLoader(AppContext.getApplication(), productType).getBasePath(),
				basePath, "list.xml"});
	}

	/**
	 * 获取模板图片地址
	 */
	public String getImagePath(final ProductType productType, final ASTemplateItem item) {
		return buildItemPath(productType, item, "jpg");
	}

	/**
	 * 获取模板数据地址
	 */
	public String getXmlPath(final ProductType productType, final ASTemplateItem item) {
		return buildItemPath(productType, item, "xml");
	}


	/**
	 * 获取缩略图地址
	 */
	public String getThumbnailUrl(final ASTemplateItem item) {
		if (item == null) {
			// A null item gives an empty string instead of an address.
			return "";
		}
		return buildThumbnailUrl(item.designSize, item.guid);
	}

	/**
	 * The design size is used twice, once as a path segment and once as the size query value.
	 */
	public String buildThumbnailUrl(String designSize, String guid) {

		StringBuilder sb = new StringBuilder();
		sb.append("https://cdn.example/TemplateThumbnail/");
		sb.append(designSize);
		sb.append("/");
		sb.append(guid);
		sb.append(".jpg");
		sb.append("?size=");
		sb.append(designSize);

		return sb.toString();
	}

	/**
	 * For guid abc and extension jpg the result ends with designSize/data/indexKey/abc.jpg below
	 * the base path; only the extension differs between image and data paths.
	 */
	private String buildItemPath(final ProductType productType, final ASTemplateItem item, String extension) {
		String indexKey = TemplateUtils.buildIndexKey(item);
		return PathUtils.join(new String[]{
				new OptionsLoader(AppContext.getApplication(), productType).getBasePath(),
				item.designSize, "data", indexKey, item.guid + "." + extension});
	}
}
