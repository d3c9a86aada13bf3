/*
 * Orders a stored project through a chain of server calls wrapped in one Observable that emits
 * true on success. The project is loaded by id, and its product image task runs with a cover built
 * from a bundled drawable. The returned server guid is saved on the project and its image record,
 * that guid is added to the cart, and finally the image mapping for it is sent. Each check step
 * turns an unsuccessful result into an error that ends the chain, and later steps reload the
 * holder by id rather than passing it along.
 */
package com.minoto.timeline.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.service.SaveImagesMapping;
import com.minoto.network.service.SaveJsonProject;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.timeline.R;
import com.minoto.uilib.model.task.HolderTaskRunner;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCartOrder {

    /**
     * defer postpones the project lookup until subscription, so each subscriber reloads the
     * project; each flatMap casts the previous emission to the type the next step expects.
     */
    public static Observable<Boolean> orderProject(final Long projectId) {
        return Observable.defer(() -> loadProjectHolder(projectId))
                .flatMap(holder -> uploadCoverTask((BaseProjectHolder) holder))
                .flatMap(e -> onProjectSaved(projectId, (SaveJsonProject.Result) e))
                .flatMap(e -> checkCartResult((GetShoppingCart.Result) e))
                .flatMap(e -> requestImageMapping(projectId, (GetShoppingCart.Result) e))
                .flatMap(e -> checkMappingResult((SaveImagesMapping.Result) e));
    }

    /**
     * A missing project ends the chain with a NullPointerException error instead of throwing.
     */
    private static ObservableSource loadProjectHolder(Long projectId) throws Exception {
        BaseProjectHolder projectHolder = ProjectHolderFactory.getProjectById(projectId);
        if (projectHolder == null) {
            return Observable.error(new NullPointerException("Project Data is null"));
        }

        return Observable.just(projectHolder);
    }

    private static ObservableSource uploadCoverTask(BaseProjectHolder projectHolder) throws Exception {
        // The factory overrides only the cover image; the next step reads the task's emission as a
        // SaveJsonProject.Result.
        HolderTaskRunner.OrderItemFactory factory = new HolderTaskRunner.OrderItemFactory(projectHolder) {
            @Override
            public String getCoverImage() {
                return buildCoverBitmap(projectHolder.productType);
            }
        };

        return HolderTaskRunner.runTasks(factory, new HolderTaskRunner.ProductImageTask(projectHolder));
    }

    private static ObservableSource onProjectSaved(Long projectId, SaveJsonProject.Result e) throws Exception {
        if (!e.isSuccessful()) {
            return Observable.error(new IllegalAccessException("Save project failed, error:" + e.getMessage()));
        }

        // The server guid is stored on the project and as the project guid of its record before
        // the cart request, which sends that same guid as the project id.
        BaseProjectHolder holder = ProjectHolderFactory.getProjectById(projectId);
        holder.project().setGuid(e.data.guid);
        holder.update();
        ImageRepository.setProjectGuid(holder.uidpk, e.data.guid);

        // add to cart
        AddShoppingCartItem.RequestData requestData = new AddShoppingCartItem.RequestData()
                .setProjectId(e.data.guid)
                .setQuality(1);

        // The cart item uses the server guid as project id with quality 1; the next step reads the
        // reply as a GetShoppingCart.Result.
        return new AddShoppingCartItem(requestData).async();
    }

    private static ObservableSource checkCartResult(GetShoppingCart.Result e) throws Exception {
        if (!e.isSuccessful()) {
            return Observable.error(new IllegalAccessException("Add to cart failed, error:" + e.getMessage()));
        }

        return Observable.just(e);
    }

    private static ObservableSource requestImageMapping(Long projectId, GetShoppingCart.Result e) throws Exception {
        BaseBookHolder holder = (BaseBookHolder) ProjectHolderFactory.getProjectById(projectId);
        // The mapping is built before the guid is cleared below, because buildMappingRequest reads
        // the project guid as its projectId; reversing the order would send an empty id.
        JSONObject mapping = buildMappingRequest(holder);
        // After this the local project no longer carries the server guid, and the project guid of
        // its record is reset to empty.
        holder.project().setGuid("");
        holder.project().setTitle();
        holder.update();
        ImageRepository.setProjectGuid(projectId, "");

        // The album and project names both take the title set by setTitle above.
        ImageRepository.setAlbumName(projectId, holder.project().title);
        ImageRepository.setProjectName(projectId, holder.project().title);

        return new SaveImagesMapping(mapping).async();
    }

    private static ObservableSource checkMappingResult(SaveImagesMapping.Result e) throws Exception {
        if (!e.isSuccess) {
            return Observable.error(new IllegalAccessException("Mapping images failed, error:" + e.getMessage()));
        }

        // Reaching here means all three server calls succeeded.
        return Observable.just(true);
    }

    private static String buildCoverBitmap(ProductType productType) {
        Bitmap templateBitmap;
        if (ProductType.INS_BOOK == productType) {
            templateBitmap = BitmapFactory.decodeResource(AppContext.getApplication().getResources(), R.drawable.ins_volume_image);
        } else {
            templateBitmap = BitmapFactory.decodeResource(AppContext.getApplication().getResources(), R.drawable.facebook_vloume_image);
        }
        // Scales to fit inside 200 by 200 while keeping the aspect ratio: an 800 by 400 drawable
        // gives min(0.25, 0.5) = 0.25 and a 200 by 100 result.
        float scale = 200.0f / templateBitmap.getWidth();
        float scale1 = 200.0f / templateBitmap.getHeight();
        scale = Math.min(scale, scale1);
        Bitmap bitmap = AsBitmapUtils.scaleBitmap(templateBitmap, scale);
        // The source bitmap is recycled once scaling is done and must not be used after this.
        templateBitmap.recycle();

        // The cover is returned as base64 text of JPEG bytes.
        byte[] imageBytes = AsBitmapUtils.toJpegBytes(bitmap);
        return AsBitmapUtils.encodeBase64(imageBytes);
    }

    private static JSONObject buildMappingRequest(final BaseBookHolder baseBookHolder) throws JSONException {
        JSONObject mapping = new JSONObject();
        // Session credentials and the client key are sent alongside the project guid.
        mapping.put("projectId", baseBookHolder.project().guid);
        mapping.put("customerId", UserSession.getCustomerId());
        mapping.put("securityToken", UserSession.getInstance().getSecurityToken());
        mapping.put("timestamp", UserSession.getInstance().getTimestamp());
        mapping.put("platform", AppConfig.getClientKey());

        JSONArray mappings = new JSONArray();
        // Each project image becomes one entry pairing its encImgId with its imageUrl; a project
        // with no images sends an empty mappings array.
        for (Image image : baseBookHolder.project().images) {
            JSONObject imageMapping = new JSONObject();
            imageMapping.put("encImageId", image.encImgId);
            imageMapping.put("imageUrl", image.imageUrl);
            mappings.put(imageMapping);
        }
        mapping.put("mappings", mappings);

        return mapping;
    }

}
