-- 首次启动所需的数据：全宗、部门、角色、管理员（admin / admin123）与盘点设置
INSERT IGNORE INTO sys_fonds (fonds_id, fonds_no, fonds_name, fonds_status, fonds_orders) VALUES (1, 'F001', '总馆', 1, 1);
INSERT IGNORE INTO sys_depts (depts_id, fonds_id, depts_parents_id, depts_code, depts_name, depts_status, depts_orders, depts_peo_num, depts_total_peo_num) VALUES (1, 1, NULL, 'D001', '管理部', 1, 1, 1, 1);
INSERT IGNORE INTO sys_role (role_id, name, description, create_time) VALUES (1, '超级管理员', '系统管理员', NOW());
INSERT IGNORE INTO sys_user (user_id, username, nick_name, password, enabled, is_admin, fonds_id, dept_id, create_time, update_time)
VALUES (1, 'admin', '管理员', '$2a$10$GQ5HcXRjp9Zd4WBKPTarFOvUpGS4wlKBvuM3HEsfsCCPO7fH8SQ1S', 1, 1, 1, 1, NOW(), NOW());
INSERT IGNORE INTO sys_users_roles (user_id, role_id) VALUES (1, 1);
INSERT IGNORE INTO sys_roles_fonds (role_id, fonds_id) VALUES (1, 1);
INSERT IGNORE INTO stocktake_setting (id, code, context) VALUES ('1', 'ip', '127.0.0.1:8866');
INSERT IGNORE INTO stocktake_setting (id, code, context) VALUES ('2', 'shelfMaxNum', '30');
