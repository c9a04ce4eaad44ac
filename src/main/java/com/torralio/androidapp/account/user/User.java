package com.torralio.androidapp.account.user;

import java.util.List;

/**
 * The user returned by the user sync request, read by LmfrMapper. The JSON property names are the
 * getters' names (id, nom, prenom, abonne, classeAbonnement, avatarId, services).
 */
public class User {

    private int id;

    private String nom;

    private String prenom;

    private Boolean abonne;

    private String classeAbonnement;

    private Integer avatarId;

    private List<String> services;

    public int getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public Boolean getAbonne() {
        return abonne;
    }

    public String getClasseAbonnement() {
        return classeAbonnement;
    }

    public Integer getAvatarId() {
        return avatarId;
    }

    public List<String> getServices() {
        return services;
    }

}
