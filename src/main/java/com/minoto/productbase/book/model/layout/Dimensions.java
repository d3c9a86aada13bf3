/*
 * Width and height pair for the page and for images, with ratio and area helpers.
 */
package com.minoto.productbase.book.model.layout;

class Dimensions {
    double width;
    double height;

    Dimensions(double width, double height) {
        this.width = width;
        this.height = height;
    }

    double aspectRatio() {
        return width / height;
    }

    double inverseAspectRatio() {
        return height / width;
    }

    double area() {
        return width * height;
    }
}
