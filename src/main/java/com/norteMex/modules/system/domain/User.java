/*
 * JPA entity for a user account in sys_user, holding login, profile and status fields. It links to
 * its roles through sys_users_roles, and to one department and one fonds through the dept_id and
 * fonds_id columns.
 */
package com.norteMex.modules.system.domain;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.norteMex.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户
 */
@Entity
@Getter
@Setter
@Table(name = "sys_user")
public class User extends BaseEntity {

    @Id
    @Column(name = "user_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String username;

    /**
     * Excluded from JSON, so serialized users never carry the stored password.
     */
    @JsonIgnore
    private String password;

    private String nickName;

    private String gender;

    private String phone;

    private String email;

    private String avatarName;

    private String avatarPath;

    private Boolean enabled;

    private Boolean isAdmin;

    private Date pwdResetTime;

    /**
     * Owning side of the user-role link; Role.users reads the same sys_users_roles rows.
     */
    @ManyToMany
    @JoinTable(name = "sys_users_roles",
            joinColumns = {@JoinColumn(name = "user_id", referencedColumnName = "user_id")},
            inverseJoinColumns = {@JoinColumn(name = "role_id", referencedColumnName = "role_id")})
    private Set<Role> roles;

    @ManyToOne
    @JoinColumn(name = "dept_id")
    private Depts dept;

    @ManyToOne
    @JoinColumn(name = "fonds_id")
    private Fonds fonds;
}
