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

-- ads (classified ads, issue I): four cities, a two-level category tree, five ads (ad 3 waits for
-- approval; ad 1 has two photos, files/img/share/ads_item/img_1-1.jpg and img_2-1.jpg)
insert into ads_city (title) values ('تهران'), ('مشهد'), ('اصفهان'), ('شیراز');

insert into ads_category (parent_id, title) values
    (-1, 'وسایل نقلیه'),
    (-1, 'املاک'),
    (-1, 'لوازم الکترونیکی'),
    (1, 'خودرو'),
    (1, 'موتورسیکلت'),
    (2, 'اجاره آپارتمان'),
    (2, 'فروش آپارتمان'),
    (3, 'موبایل');

insert into ads (user_id, city_id, category_id, title, body, price, cellphone, is_confirm, create_time) values
    (1, 1, 4, 'سواری مدل ۱۳۹۰', 'بدون رنگ، یک دست مالک', '120000000', '09120000001', '1', '2024-05-01 10:00:00'),
    (1, 1, 5, 'موتور ۱۲۵ سی‌سی', 'کارکرد کم', '35000000', '09120000001', '1', '2024-05-02 10:00:00'),
    (1, 1, 8, 'گوشی موبایل نو', 'در جعبه، با گارانتی', '9000000', '09120000001', '', '2024-05-03 10:00:00'),
    (2, 2, 6, 'آپارتمان ۸۰ متری', 'طبقه دوم، آسانسوردار', '15000000', '09120000002', '1', '2024-05-04 10:00:00'),
    (2, 1, 4, 'وانت مدل ۱۳۹۵', 'سالم و بی‌تصادف', '300000000', '09120000002', '1', '2024-05-05 10:00:00');
