/*
 * JPA entity for a role in sys_role. It owns its links to menus and fonds through the
 * sys_roles_menus and sys_roles_fonds join tables, while its users are the inverse side of
 * User.roles.
 */
package com.norteMex.modules.system.domain;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.norteMex.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 角色
 */
@Entity
@Getter
@Setter
@Table(name = "sys_role")
public class Role extends BaseEntity {

    @Id
    @Column(name = "role_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    private String dataScope;

    private String level;

    private String description;

    /**
     * Hidden from JSON and mapped by User.roles, so membership is changed from the User side;
     * editing this set alone writes no sys_users_roles rows.
     */
    @JsonIgnore
    @ManyToMany(mappedBy = "roles")
    private Set<User> users;

    /**
     * Owning side: the contents of this set decide the sys_roles_menus rows for this role.
     */
    @ManyToMany
    @JoinTable(name = "sys_roles_menus",
            joinColumns = {@JoinColumn(name = "role_id", referencedColumnName = "role_id")},
            inverseJoinColumns = {@JoinColumn(name = "menu_id", referencedColumnName = "menu_id")})
    private Set<Menu> menus;

    @ManyToMany
    @JoinTable(name = "sys_roles_fonds",
            joinColumns = {@JoinColumn(name = "role_id", referencedColumnName = "role_id")},
            inverseJoinColumns = {@JoinColumn(name = "fonds_id", referencedColumnName = "fonds_id")})
    private Set<Fonds> fonds;
}
