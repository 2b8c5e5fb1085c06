/*
 * Pairs a Company and a Product with a comments string; each field is null until set, and all
 * three have setters.
 */
package com.elrarix.gongkong.bean;

/**
 * 评论列表的一项：被评论的商家或产品，加上评论内容
 */
public class Comment {
    private Company company;
    private Product product;
    private String comments;

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
