-- Stand-in for the app's backend, used only with the tests: the first data of its in-memory H2
-- database (Stub_Server runs it after schema.sql).

-- the start-up sync (0x400); the values are the app's own defaults (Jalderex_Service_Provider_Lib)
insert into config (name, val) values
    ('auth_with_sms', '1'),
    ('project_title', 'Sampleco'),
    ('project_website', 'Sampleco.example'),
    ('project_website_url', 'http://www.sampleco.example'),
    ('project_phone', '0900-0000000'),
    ('slideshow_title', 'SAMPLECO'),
    ('telegram_channel', 'sampleco'),
    ('instagram_page', 'sampleco'),
    ('bg_color', '#ffffff'),
    ('menu_h_bg_color', '#dddddd'),
    ('menu_v_bg_color', '#ffffff'),
    ('menu_h_position', '2'),
    ('menu_v_position', '1'),
    ('notification', '1');

-- two signed-up users: id 1 a worker, id 2 a customer
insert into users (user_key, group_id, cellphone) values
    ('worker-key-1', 2, '09120000001'),
    ('customer-key-2', 3, '09120000002');

-- users (0x402-0x405): the seeded users' profiles and the states to choose from
update users set nickname = 'رضا', email = 'worker@sampleco.example', state = 'تهران', city = 'تهران',
    address = 'تهران، خیابان آزادی، پلاک ۵', photo = '1' where id = 1;
update users set nickname = 'مریم', email = 'customer@sampleco.example', state = 'اصفهان', city = 'کاشان',
    address = 'کاشان، خیابان امیرکبیر، پلاک ۱۲', photo = '1' where id = 2;
insert into states (name) values ('تهران'), ('البرز'), ('اصفهان'), ('فارس');

-- pages (0x40F)
insert into pages (name, title, body) values
    ('terms_and_conditions', 'قوانین و مقررات',
     '۱. درخواست پس از پذیرش، الزام‌آور است.' || char(10) || '۲. هزینه در محل پرداخت می‌شود.');
