/*
 * Data holder of string fields, filled through a five-argument constructor or through setters,
 * with an empty constructor for creating it without arguments.
 */
package com.SYVOVIO.domain;

import com.firebase.client.Firebase;

public class crush_infos {
    Firebase referenceUsers;

    private String Cell;
    private String Nome;
    private String Infos;
    private String Photos;
    private String sex;
    private String Local;


    public crush_infos(){};

    /**
     * The sex field is not a parameter, so it stays null after this constructor.
     */
    public crush_infos(String cell, String nome, String Infos,String Photos,String Local) {
        this.Cell = cell;
        this.Nome = nome;
        this.Infos = Infos;
        this.Photos = Photos;
        this.Local=Local;

    }

    public String getCell() {
        return Cell;
    }

    public void setCell(String cell) {
        Cell = cell;
    }

    /**
     * The Model getter and setter read and write the Nome field.
     */
    public String getModel() {
        return Nome;
    }

    public void setModel(String model) {
        Nome = model;
    }

    /**
     * The Brand getter and setter map onto the Infos field.
     */
    public void setBrand(String brand) {
        Infos = brand;
    }

    public String getBrand() {
        return Infos;
    }

    public String getPhoto() {
        return Photos;
    }

    public void setPhoto(String photo){
        this.Photos= photo;
    }

    public String getLocal() {
        return Local;
    }

    public void setLocal(String local){
        this.Local= local;
    }






}
