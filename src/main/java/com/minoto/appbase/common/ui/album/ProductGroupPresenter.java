/*
 * Keeps the view and product group given to attach and at once passes the group's product list to
 * the view. detach clears the disposable container; no method here adds to it.
 */
package com.minoto.appbase.common.ui.album;

import com.minoto.appbase.common.ui.model.UIProductGroup;
import com.minoto.uilib.model.common.UIProduct;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class ProductGroupPresenter {

    private ProductGroupView view;

    private UIProductGroup group;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public interface ProductGroupView{
        void showProducts(List<UIProduct> products);
    }

    public void attach(ProductGroupView view, UIProductGroup group) {
        this.view = view;
        this.group = group;

        showProducts();
    }

    private void showProducts(){
        view.showProducts(group.products);
    }


    /**
     * CompositeDisposable.clear disposes what it holds and stays usable, so attach and detach can
     * be paired again.
     */
    public void detach(){
        disposables.clear();
    }
}
