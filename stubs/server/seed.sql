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

-- screens (issue [B]) --------------------------------------------------------------------------

-- the introduction: one page per effect (page 0 shows img/share/introduction/2-1.jpg)
insert into introduction (page, effect_type, title, description) values
    (0, 1, 'خوش آمدید', 'همه خدمات در یک برنامه'),
    (1, 2, 'فروشگاه', 'خرید آنلاین کالا'),
    (2, 3, 'آگهی', 'ثبت و مشاهده آگهی در شهر شما'),
    (3, 4, 'خدمات', 'درخواست سرویس روی نقشه');

-- the drawer's about us and contact us pages
insert into pages (name, title, body) values
    ('about-us', 'درباره ما', 'شرکت نمونه از سال ۱۳۹۰ خدمات آنلاین ارائه می‌دهد.'),
    ('contact-us', 'تماس با ما', 'تلفن: 0900-0000000');
