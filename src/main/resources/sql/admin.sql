-- The first administrator, loaded after cases.SqlTables has made the tables (install/db.sh). Its password,
-- "Admin-first-1", stored as Helper.encodePwd stores it (iterations:salt:hash); change it at the first login.
-- Primary group Admin (Access.AGROUP) and the memberships of Admin and Everyone, the groups that InitService
-- creates when the services first start. The other columns as UserToolbox.persistUser writes them for a new user whose
-- password never expires (empty most used locations, rights and one-time code, counters 0, flag U, created now).
-- INSERT IGNORE: a second run keeps a changed password.
INSERT IGNORE INTO Access (USERID, PASSWD, USERNAME, AGROUP, UPEX, UPXD, UPRV, UPMC, USERPWEXPDATE, ULOC, UFAI, UAUL,
  UMUL, RIGHTS, UFLG, VERSION, CODEFORPW, UCRE) VALUES
('admin', '10000:5174fcb9e67b546f5700edf28c5944e6:19806eadeb104d688643da719cfa3e86d5a9910effb3d1350a0e4a0557bdd2560b8f21d73ce1c8c4e0c9c85fc544153cd057e4750d2d60eaf557c79309315bc4', 'Administrator', 'Admin',
  'never', '0', '', 'N', '', '0', 0, '0', '', '', 'U', 0, '', NOW());
INSERT IGNORE INTO UserGroup (USERID, ID) VALUES ('admin', 'Admin'), ('admin', 'Everyone');
