/*
 * Jackson target for the product list, mapping result_list to list and result_total to listTotal.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallerel.divineapp.database.Product;

import java.util.ArrayList;

public class ProductList extends TDBaseApiData {

    @JsonProperty("result_list")
    public ArrayList<Product> list;

    @JsonProperty("result_total")
    public int listTotal;

}
