/*
 * JPA entity for a menu row in sys_menu, keyed by a database-generated id; roles link to it
 * through the sys_roles_menus join table.
 */
package com.norteMex.modules.system.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 菜单
 */
@Entity
@Getter
@Setter
@Table(name = "sys_menu")
public class Menu implements Serializable {

    @Id
    @Column(name = "menu_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
}
