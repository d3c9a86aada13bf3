/*
 * Extends BasePage with frame, board, matte and canvas border geometry, each stored as its own
 * JSON object. Serialization writes the frame border, the matte margins and the canvas border
 * thicknesses a second time under the spec parameter names frameBorderThickness, matteSize and
 * canvasBorderThickness.
 */
package com.minoto.wallart.model;

import com.minoto.common.project.BasePage;

import org.json.JSONObject;

public class Page extends BasePage {

	private static final long serialVersionUID = 6276151217738111931L;

	public LURBSize frameBorder;

	public LURBSize borderInFrame;

	public LURBSize boardInMatting;

	public MatteLayer matteLayer;

	public CanvasBorder canvasBorder;

	/**
	 * Each part is created only when its key is present; otherwise the field keeps its current
	 * value, which is null on a new page.
	 */
	@Override
	public void deserialize(JSONObject json) throws Exception {
		super.deserialize(json);

		final JSONObject frameBorderJson = json.optJSONObject("frameBorder");
		if (frameBorderJson != null) {

			frameBorder = new LURBSize();
			frameBorder.deserialize(frameBorderJson);
		}

		final JSONObject boardInMattingJson = json
				.optJSONObject("boardInMatting");
		if (boardInMattingJson != null) {
			boardInMatting = new LURBSize();
			boardInMatting.deserialize(boardInMattingJson);
		}

		final JSONObject borderInFrameJson = json
				.optJSONObject("borderInFrame");
		if (borderInFrameJson != null) {
			borderInFrame = new LURBSize();
			borderInFrame.deserialize(borderInFrameJson);
		}

		final JSONObject matteLayerJson = json.optJSONObject("matteLayer");
		if (matteLayerJson != null) {
			matteLayer = new MatteLayer();
			matteLayer.deserialize(matteLayerJson);
		}

		final JSONObject canvasBorderJson = json.optJSONObject("canvasBorder");
		if (canvasBorderJson != null) {
			canvasBorder = new CanvasBorder();
			canvasBorder.deserialize(canvasBorderJson);
		}
	}

	/**
	 * A null part is skipped together with its duplicate key.
	 */
	@Override
	public JSONObject serialize() throws Exception {
		JSONObject obj = super.serialize();
		if (frameBorder != null) {
			obj.put("frameBorder", frameBorder.serialize());
			obj.put("frameBorderThickness", frameBorder.serialize());
		}
		if (borderInFrame != null) {
			obj.put("borderInFrame", borderInFrame.serialize());
		}

		if (boardInMatting != null) {
			obj.put("boardInMatting", boardInMatting.serialize());
		}

		if (matteLayer != null) {
			obj.put("matteLayer", matteLayer.serialize());
			LURBSize lurb_size=new LURBSize();
			lurb_size.left=matteLayer.left;
			lurb_size.top=matteLayer.top;
			lurb_size.right=matteLayer.right;
			lurb_size.bottom=matteLayer.bottom;
			obj.put("matteSize", lurb_size.serialize());
		}

		if (canvasBorder != null) {
			obj.put("canvasBorder", canvasBorder.serialize());
			LURBSize lurb_size=new LURBSize();
			lurb_size.left=canvasBorder.left;
			lurb_size.right=canvasBorder.right;
			lurb_size.bottom=canvasBorder.bottom;
			lurb_size.top=canvasBorder.top;
			obj.put("canvasBorderThickness", lurb_size.serialize());
		}

		return obj;
	}
	/**
	 * Only stores the new size; borders and elements are not recomputed here.
	 */
	@Override
	public void notifySizeChanged(double width,double height)
	{
		this.width = width;
		this.height = height;
	}
}
